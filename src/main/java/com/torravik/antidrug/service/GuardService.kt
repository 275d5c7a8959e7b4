package com.torravik.antidrug.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.torravik.antidrug.App
import com.torravik.antidrug.R
import com.torravik.antidrug.core.AppUtils
import com.torravik.antidrug.core.Prefs

/**
 * 守护前台服务：按前台应用计时，到间隔弹答题浮层；拦截系统设置。
 * 前台包名由 [UsageAccessibilityService] 交来。
 */
class GuardService : Service() {

    private val handler = Handler(Looper.getMainLooper())
    /** 各应用自上次放行起在前台用掉的毫秒（不含当前这段） */
    private val used = HashMap<String, Long>()
    private var curPkg = ""
    private var frontSince = 0L
    private var overlay: QuizOverlay? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    /** 每次 start 都重读 Prefs（如刚发了同游时长） */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForeground(NOTIFY_ID, notification())
        // 守护已关（如学完课程时 start）：不常驻
        if (!Prefs.get(this).enabled) {
            stopSelf()
            return START_NOT_STICKY
        }
        check()
        return START_STICKY
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        overlay?.dismiss()
        overlay = null
        if (instance === this) instance = null
        super.onDestroy()
    }

    private fun notification(): Notification {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW)
            )
        }
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(getString(R.string.app_name))
            .setOngoing(true)
            .build()
    }

    private fun onForeground(pkg: String) {
        // 浮层自身的窗口事件不算切换；浮层盖着时只记下前台应用（check 不弹），关闭后再计时
        if (pkg == curPkg || overlay != null && pkg == packageName) return
        val now = System.currentTimeMillis()
        if (curPkg.isNotEmpty()) used[curPkg] = usedMs(now)
        curPkg = pkg
        frontSince = now
        check()
    }

    private fun usedMs(now: Long): Long = (used[curPkg] ?: 0L) + now - frontSince

    /** 判断当前前台应用：放行、定时再查，或弹浮层。[freeEnded] 同游刚结束，立即答题。 */
    private fun check(freeEnded: Boolean = false) {
        handler.removeCallbacksAndMessages(null)
        val p = Prefs.get(this)
        val pkg = curPkg
        if (overlay != null || !p.enabled || pkg.isEmpty() || pkg == packageName ||
            AppUtils.isSystemUi(pkg) || p.isWhitelisted(pkg)) return
        if (pkg == SETTINGS_PKG) {
            if (!p.systemSettingsAllowed()) open(pkg, settingsGate = true)
            return
        }
        if (p.hasFreeTime()) {
            handler.postDelayed({ check(freeEnded = true) }, p.freeRemainMs())
            return
        }
        val left = p.intervalFor(pkg) * 60_000L - usedMs(System.currentTimeMillis())
        if (freeEnded || left <= 0) open(pkg, settingsGate = false)
        else handler.postDelayed({ check() }, left)
    }

    private fun open(pkg: String, settingsGate: Boolean) {
        // 没有悬浮窗权限时 addView 会抛异常：不弹（首页横幅已提示家长）
        if (!App.hasOverlayPermission(this)) return
        // 先记下再显示：没题时 show() 里就会关闭并回调 closed()
        val o = QuizOverlay(this, pkg, settingsGate) { goHome -> closed(pkg, goHome) }
        overlay = o
        o.show()
    }

    /** 浮层关闭：放行 [pkg] 并从此刻为前台应用计时；取消进系统设置则回桌面。 */
    private fun closed(pkg: String, goHome: Boolean) {
        overlay = null
        if (goHome) {
            startActivity(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            curPkg = ""
        } else {
            used[pkg] = 0L
            frontSince = System.currentTimeMillis()
        }
        check()
    }

    companion object {
        private const val CHANNEL_ID = "guard"
        private const val NOTIFY_ID = 1
        private const val SETTINGS_PKG = "com.android.settings"

        @Volatile private var instance: GuardService? = null

        fun start(ctx: Context) {
            ContextCompat.startForegroundService(ctx, Intent(ctx, GuardService::class.java))
        }

        fun stop(ctx: Context) {
            ctx.stopService(Intent(ctx, GuardService::class.java))
        }

        /** 前台应用切换（辅助服务调用，主线程） */
        fun onForeground(pkg: String) {
            instance?.onForeground(pkg)
        }
    }
}
