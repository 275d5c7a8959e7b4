/*
 * Describes an installed app by package name, display label and whether it is a system app.
 */
package com.torravik.antidrug.core

data class AppInfo(
    val packageName: String,
    val label: String,
    /** 是否系统应用 */
    val isSystem: Boolean
)
