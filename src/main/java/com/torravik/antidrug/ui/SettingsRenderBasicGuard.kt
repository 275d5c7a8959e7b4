package com.torravik.antidrug.ui

/**
 * Callback that opens the guard dialog on the settings activity.
 */
private class SettingsRenderBasicGuard(private val activity: SettingsActivity) : () -> Unit {
    override fun invoke() = activity.showGuardDialog()
}
