/*
 * Reports whether three permissions are granted: the UsageAccessibilityService accessibility
 * service, drawing overlays, and exemption from battery optimization. Each check catches
 * exceptions and treats them as not granted. The accessibility and overlay checks each try a main
 * source first and then a fallback. allReady stops at the first missing permission, while
 * readyCount runs all three and returns a count from 0 to 3.
 */
package com.torravik.antidrug.core

import android.accessibilityservice.AccessibilityServiceInfo
import android.app.AppOpsManager
import android.content.Context
import android.os.Build
import android.os.PowerManager
import android.os.Process
import android.provider.Settings
import android.util.Log
import android.view.accessibility.AccessibilityManager
import com.torravik.antidrug.service.UsageAccessibilityService

/** 权限状态检测工具：检测辅助服务/悬浮窗/电池优化 */
object PermChecker {

    private const val TAG = "PermChecker"

    /** 辅助服务是否已启用 */
    fun accessibilityEnabled(ctx: Context): Boolean {
        // 同时匹配 3 种 ComponentName 写法（类名全路径 / 包名+全路径 / 相对形式）
        val cls  = UsageAccessibilityService::class.java.name
        val pkg  = ctx.packageName
        // Each enabled entry is compared against all three forms without regard to case.
        val matchers = listOf(
            cls,                              // com.torravik.antidrug.service.UsageAccessibilityService
            "$pkg/$cls",                      // com.torravik.antidrug/com.torravik.antidrug.service.UsageAccessibilityService
            "$pkg/.service.UsageAccessibilityService",
        )
        // 先查 Settings.Secure 中的已启用列表，未命中再用 AccessibilityManager 兜底
        try {
            // The setting holds colon-separated component names; a null value becomes empty, which
            // splits into one blank entry that matches nothing.
            val v = Settings.Secure.getString(
                ctx.contentResolver,
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
            ).orEmpty()
            for (raw in v.split(":")) {
                val s = raw.trim()
                if (matchers.any { it.equals(s, ignoreCase = true) }) return true
            }
        } catch (_: Exception) {}

        // AccessibilityManager 兜底：按包名匹配
        try {
            val am = ctx.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
            // This fallback accepts any enabled service from this app's package, not only
            // UsageAccessibilityService.
            for (info in am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK)) {
                if (info.resolveInfo.serviceInfo.packageName == pkg) return true
            }
        } catch (_: Exception) {}

        return false
    }

    /**
     * 悬浮窗权限是否已开启：先查 Settings.canDrawOverlays()，
     * 未开启时再用 AppOp 查询兜底。
     */
    fun overlayEnabled(ctx: Context): Boolean {
        // canDrawOverlays=true → 直接返回 true；否则走 AppOp 兜底
        var sdkResult = false
        try { sdkResult = Settings.canDrawOverlays(ctx) } catch (t: Throwable) {
            Log.d(TAG, "canDrawOverlays 抛异常 ${t.javaClass.simpleName}")
        }
        if (sdkResult) {
            Log.d(TAG, "overlay=YES (canDrawOverlays=true)")
            return true
        }
        // 兜底：查询 AppOp（查询异常时记为 -99，≠ MODE_ALLOWED）
        val appOpsMode = try {
            val aom = ctx.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            // From API 29 unsafeCheckOpNoThrow is used; older versions use checkOpNoThrow with the
            // same op, uid and package.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                aom.unsafeCheckOpNoThrow(
                    AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                    Process.myUid(), ctx.packageName
                )
            } else {
                aom.checkOpNoThrow(
                    AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW,
                    Process.myUid(), ctx.packageName
                )
            }
        } catch (t: Throwable) {
            Log.d(TAG, "appOps 查询异常 ${t.javaClass.simpleName}: ${t.message}")
            -99
        }
        // Any mode other than MODE_ALLOWED counts as not granted, including MODE_DEFAULT and the
        // -99 set on an exception.
        val result = appOpsMode == AppOpsManager.MODE_ALLOWED
        Log.d(TAG, "overlay=$result (canDrawOverlays=false, appOpsMode=$appOpsMode)")
        return result
    }

    /** 电池优化是否已忽略 */
    fun batteryIgnored(ctx: Context): Boolean = try {
        // An exception from looking up or calling PowerManager leads to false.
        val pm = ctx.getSystemService(Context.POWER_SERVICE) as PowerManager
        pm.isIgnoringBatteryOptimizations(ctx.packageName)
    } catch (_: Exception) { false }

    /** 所有核心权限是否就绪 */
    fun allReady(ctx: Context): Boolean =
        accessibilityEnabled(ctx) && overlayEnabled(ctx) && batteryIgnored(ctx)

    /** 已就绪数量 */
    fun readyCount(ctx: Context): Int {
        // Every check runs on its own: accessibility on, overlay off and battery ignored gives 2.
        var n = 0
        if (accessibilityEnabled(ctx)) n++
        if (overlayEnabled(ctx)) n++
        if (batteryIgnored(ctx)) n++
        return n
    }
}
