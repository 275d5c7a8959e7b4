/*
 * Explains a system restriction on settings in a dialog and, on confirmation, opens this app's
 * detail page in system Settings. applies() lets callers show the guide only on Android 13 (API
 * 33) and above, because show() does not check the version itself. Before leaving the app,
 * openAppDetails opens a settings pass window through Prefs. Any failure in either step is
 * swallowed.
 */
package com.torravik.antidrug.core

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.appcompat.app.AlertDialog
import com.torravik.antidrug.R

/**
 * Android 13+ 受限设置引导：弹出说明框，引导用户到本应用信息页解锁受限设置。
 */
object RestrictedSettingsGuide {

    /** 仅 Android 13+（API 33）需要引导 */
    fun applies(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU

    /**
     * 弹出说明框，点“去设置”后打开本应用信息页。
     * 不检查系统版本，始终可弹出。
     */
    fun show(ctx: Context) {
        // Catches Throwable, so a context that cannot host a dialog only means nothing is shown.
        try {
            // The negative button has a null listener, so it just closes the dialog.
            AlertDialog.Builder(ctx)
                .setTitle(R.string.restricted_help_title)
                .setMessage(R.string.restricted_help_body)
                .setPositiveButton(R.string.restricted_help_go) { _, _ -> openAppDetails(ctx) }
                .setNegativeButton(R.string.me_child_cancel, null)
                .show()
        } catch (_: Throwable) {
            // 弹框失败时忽略
        }
    }

    /** 打开本应用信息页（先放行系统设置窗口） */
    fun openAppDetails(ctx: Context) {
        try {
            // The pass window is set before startActivity, so it is already open when the Settings
            // page appears; it uses the default of 10 minutes.
            Prefs.get(ctx).allowSystemSettings()
            // The package: URI points the details screen at this app's own package.
            val intent = Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:${ctx.packageName}")
            ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an Activity.
            ctx.startActivity(intent)
        } catch (_: Throwable) {
            // 无此跳转时忽略
        }
    }
}
