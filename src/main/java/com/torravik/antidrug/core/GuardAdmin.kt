package com.torravik.antidrug.core

import android.app.Activity
import android.content.Context

// SKELETON: replaced by the real implementation
object GuardAdmin {
    fun tier(ctx: Context): Int = 0
    fun tierLabel(ctx: Context): String = ""
    fun hasAdminFeature(ctx: Context): Boolean = false
    fun requestActivate(activity: Activity): Boolean = false
    fun deactivate(ctx: Context): Boolean = false
    fun ownerCommand(ctx: Context): String = ""
    fun ownerRemoveCommand(ctx: Context): String = ""
    fun applyOwnerRestrictions(ctx: Context) {}
    fun releaseOwner(ctx: Context): Boolean = false
}
