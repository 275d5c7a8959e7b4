package com.torravik.antidrug.service

import android.accessibilityservice.AccessibilityService
import android.view.accessibility.AccessibilityEvent

// SKELETON: replaced by the real implementation
class UsageAccessibilityService : AccessibilityService() {
    override fun onAccessibilityEvent(event: AccessibilityEvent?) {}
    override fun onInterrupt() {}
}
