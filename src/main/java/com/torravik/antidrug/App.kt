/*
 * Runs application start-up and provides helpers that open system permission screens. Crash
 * capture is installed first, then each initialisation step runs on its own, so a failure is
 * logged as a soft error and the later steps still run. After that, it restarts the guard service
 * when the preferences allow it, applies restrictions at the top admin tier and records launch
 * statistics. The companion helpers each call allowSystemSettings first, try a specific settings
 * screen, and swallow any launch failure.
 */
package com.torravik.antidrug

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings

import com.torravik.antidrug.core.CrashCatcher
import com.torravik.antidrug.core.DeviceStat
import com.torravik.antidrug.core.GuardAdmin
import com.torravik.antidrug.core.PermChecker
import com.torravik.antidrug.core.Prefs
import com.torravik.antidrug.judge.PinyinMap
import com.torravik.antidrug.repo.CourseRepo
import com.torravik.antidrug.repo.QuestionRepo
import com.torravik.antidrug.repo.SeedImporter
import com.torravik.antidrug.service.GuardService

/**
 * 应用入口：
 *  - 安装 [CrashCatcher]（本地崩溃日志）
 *  - 初始化拼音表、题库、课程库，导入内置题库
 *  - 若已开启守护且无障碍已授权，恢复守护服务
 *  - Owner 设备收紧受限应用
 *  - 记录启动统计
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        // Installed before any step so that recordSoft, used below, has its crash logging ready;
        // if installing fails, the failure is dropped without record.
        try { CrashCatcher.install(this) } catch (_: Throwable) {}
        step("拼音表") { PinyinMap.init(this) }
        step("题库") { QuestionRepo.init(this) }
        step("课程库") { CourseRepo.init(this) }
        // Runs after the repository init calls. If one of those fails, this import still runs,
        // because every step catches its own failure.
        step("内置题库导入") { SeedImporter.importIfNeeded(this) }

        try {
            val p = Prefs.get(this)
            // Both flags must be true; if either is false, the service is not started here.
            if (p.enabled && p.accessibilityEnabled) GuardService.start(this)
        } catch (t: Throwable) { CrashCatcher.recordSoft(this, "守护服务启动", t) }

        try {
            // 2 = Owner 级别
            if (GuardAdmin.tier(this) == 2) {
                GuardAdmin.applyOwnerRestrictions(this)
            }
        } catch (_: Throwable) {}
        try { DeviceStat.onLaunch(this) } catch (_: Throwable) {}
    }

    /** 安全执行单条初始化步骤，失败仅记录软错误不影响启动 */
    private fun step(name: String, block: () -> Unit) {
        // Catches Throwable, so errors as well as exceptions are recorded under the step's name,
        // and onCreate goes on to the next step.
        try { block() } catch (t: Throwable) { CrashCatcher.recordSoft(this, name, t) }
    }

    companion object {

        /** 是否已获"悬浮窗"授权 */
        fun hasOverlayPermission(ctx: Context): Boolean =
            PermChecker.overlayEnabled(ctx)

        /** 请求悬浮窗授权 */
        fun requestOverlayPermission(ctx: Context) {
            // 标记为"正由用户跳系统设置操作"，守护跳过这一次拦截
            try { Prefs.get(ctx).allowSystemSettings() } catch (_: Throwable) {}
            // The package URI opens this app's own entry on the overlay screen.
            // FLAG_ACTIVITY_NEW_TASK is needed because ctx may be a non-Activity context such as
            // the Application.
            val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:${ctx.packageName}")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // If the package-specific screen cannot be opened, this falls back to the general
            // overlay settings screen without the package URI; with neither, nothing happens.
            try { ctx.startActivity(intent) } catch (_: Exception) {
                try { ctx.startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) } catch (_: Exception) {}
            }
        }

        /**
         * Opens the general accessibility list, which has no per-package form, so if the launch
         * fails nothing happens.
         */
        fun requestAccessibility(ctx: Context) {
            // 标记为"正由用户跳系统设置操作"，守护跳过这一次拦截
            try { Prefs.get(ctx).allowSystemSettings() } catch (_: Throwable) {}
            val intent = Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            try { ctx.startActivity(intent) } catch (_: Exception) {}
        }

        /** 申请忽略电池优化（电池白名单） */
        fun requestIgnoreBatteryOptimization(ctx: Context) {
            // 标记为"正由用户跳系统设置操作"，守护跳过这一次拦截
            try { Prefs.get(ctx).allowSystemSettings() } catch (_: Throwable) {}
            val pm = ctx.getSystemService(PowerManager::class.java)
            // When the system already reports the app as exempt, the flag is stored and no screen
            // opens; allowSystemSettings has still been called above. A null PowerManager falls
            // through to the request screen.
            if (pm != null && pm.isIgnoringBatteryOptimizations(ctx.packageName)) {
                Prefs.get(ctx).batteryIgnored = true
                return
            }
            val intent = Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:${ctx.packageName}")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // Falls back to the system-wide battery optimisation list, where the user must find
            // the app by hand; if that also fails, nothing happens.
            try { ctx.startActivity(intent) } catch (_: Exception) {
                try {
                    ctx.startActivity(Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                } catch (_: Exception) {}
            }
        }
    }

}
