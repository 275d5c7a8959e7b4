package com.torravik.antidrug.service

import android.accessibilityservice.AccessibilityService
import android.view.accessibility.AccessibilityEvent
import com.torravik.antidrug.core.Prefs

/** 辅助服务：只听窗口切换，把前台包名交给守护服务。 */
class UsageAccessibilityService : AccessibilityService() {

    override fun onServiceConnected() {
        super.onServiceConnected()
        val p = Prefs.get(this)
        p.accessibilityEnabled = true
        if (p.enabled) GuardService.start(this)
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        if (event?.eventType != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) return
        GuardService.onForeground(event.packageName?.toString() ?: return)
    }

    override fun onInterrupt() {}
}
