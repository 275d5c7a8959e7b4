package com.torravik.antidrug.ui

/**
 * Ignores the toggle value and redraws the whole settings screen.
 */
private class SettingsRenderBasicToggle(private val activity: SettingsActivity) : (Boolean) -> Unit {
    override fun invoke(v: Boolean) = activity.renderAll()
}
