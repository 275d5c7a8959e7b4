package com.torravik.antidrug.ui

import android.content.Intent

/**
 * Opens the app rules screen from the settings activity.
 */
private class SettingsRenderStudyRules(private val activity: SettingsActivity) : () -> Unit {
    override fun invoke() {
        activity.startActivity(Intent(activity, AppRuleActivity::class.java))
    }
}
