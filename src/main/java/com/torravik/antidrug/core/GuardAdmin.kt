package com.torravik.antidrug.core

import android.app.Activity
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

import com.torravik.antidrug.R

/**
 * 软件防卸载：0 = 未开启，1 = 设备管理器，2 = 设备所有者（Owner，可禁止卸载）。
 */
object GuardAdmin {

    private fun dpm(ctx: Context) = ctx.getSystemService(DevicePolicyManager::class.java)

    private fun admin(ctx: Context) = ComponentName(ctx, GuardAdminReceiver::class.java)

    fun tier(ctx: Context): Int = when {
        dpm(ctx).isDeviceOwnerApp(ctx.packageName) -> 2
        dpm(ctx).isAdminActive(admin(ctx)) -> 1
        else -> 0
    }

    fun tierLabel(ctx: Context): String = ctx.getString(when (tier(ctx)) {
        2 -> R.string.guard_tier_owner
        1 -> R.string.guard_tier_admin
        else -> R.string.guard_tier_off
    })

    fun hasAdminFeature(ctx: Context): Boolean =
        ctx.packageManager.hasSystemFeature(PackageManager.FEATURE_DEVICE_ADMIN)

    /** 拉起系统"激活设备管理器"页；拉不起时返回 false */
    fun requestActivate(activity: Activity): Boolean {
        // 标记为"正由用户跳系统设置操作"，守护跳过这一次拦截
        try { Prefs.get(activity).allowSystemSettings() } catch (_: Throwable) {}
        val intent = Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
            .putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin(activity))
            .putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, activity.getString(R.string.guard_admin_explain))
        return try { activity.startActivity(intent); true } catch (_: Exception) { false }
    }

    /** 家长在应用内主动关闭：先记为主动关闭，回调 onDisabled 时就不告警 */
    fun deactivate(ctx: Context): Boolean {
        Prefs.get(ctx).guardVoluntaryOff = true
        dpm(ctx).removeActiveAdmin(admin(ctx))
        return !dpm(ctx).isAdminActive(admin(ctx))
    }

    fun ownerCommand(ctx: Context): String =
        "adb shell dpm set-device-owner ${admin(ctx).flattenToShortString()}"

    fun ownerRemoveCommand(ctx: Context): String =
        "adb shell dpm remove-active-admin ${admin(ctx).flattenToShortString()}"

    /** Owner 级别：禁止卸载本应用 */
    fun applyOwnerRestrictions(ctx: Context) {
        dpm(ctx).setUninstallBlocked(admin(ctx), ctx.packageName, true)
    }

    /** 解除禁止卸载并放弃设备所有者；失败时返回 false（改用 adb 指令） */
    fun releaseOwner(ctx: Context): Boolean = try {
        dpm(ctx).setUninstallBlocked(admin(ctx), ctx.packageName, false)
        dpm(ctx).clearDeviceOwnerApp(ctx.packageName)
        // 放弃 Owner 时系统一并移除设备管理器，这也是家长主动关闭
        Prefs.get(ctx).guardVoluntaryOff = true
        true
    } catch (_: Exception) {
        false
    }
}
