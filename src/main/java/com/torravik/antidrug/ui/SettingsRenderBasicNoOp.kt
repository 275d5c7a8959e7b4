package com.torravik.antidrug.ui

/**
 * Callback for rows that need no action when tapped.
 */
private object SettingsRenderBasicNoOp : () -> Unit {
    override fun invoke() {}
}
