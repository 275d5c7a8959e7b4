package com.torravik.antidrug.core

import android.content.Context
import android.os.Build

import com.torravik.antidrug.BuildConfig
import com.torravik.antidrug.net.ApiClient

import java.util.UUID

import kotlin.concurrent.thread

/**
 * 匿名使用统计：开启时累计启动次数、答题数、答对数，最多一天上报一次（后台线程），
 * 服务器收下多少就从待上报计数里减掉多少。关闭时什么也不记。
 */
object DeviceStat {
    private const val DAY_MS = 24 * 60 * 60 * 1000L

    fun onLaunch(ctx: Context) = count(ctx) { statPendingLaunch += 1 }

    fun onAnswer(ctx: Context, correct: Boolean) = count(ctx) {
        statPendingAnswer += 1
        if (correct) statPendingRight += 1
    }

    /** 统计开关刚打开：立即上报一次 */
    fun onEnabled(ctx: Context) {
        if (Prefs.get(ctx).statEnabled) report(ctx)
    }

    private fun count(ctx: Context, add: Prefs.() -> Unit) {
        val p = Prefs.get(ctx)
        if (!p.statEnabled) return
        synchronized(this) { p.add() }
        val now = System.currentTimeMillis()
        // 首次计数只开始计时，满一天后才上报
        if (p.statLastReportAt == 0L) p.statLastReportAt = now
        else if (now - p.statLastReportAt >= DAY_MS) report(ctx)
    }

    private fun report(ctx: Context) {
        val app = ctx.applicationContext
        val p = Prefs.get(app)
        if (p.deviceId.isEmpty()) p.deviceId = UUID.randomUUID().toString()
        p.statLastReportAt = System.currentTimeMillis()
        val launch = p.statPendingLaunch; val answer = p.statPendingAnswer; val right = p.statPendingRight
        thread {
            val resp = ApiClient.statReport(app, p.deviceId, launch, answer, right, BuildConfig.VERSION_NAME, Build.VERSION.RELEASE)
            val data = resp.optJSONObject("data")
            if (resp.optInt("code", -1) != 0 || data == null) return@thread
            synchronized(this) {
                p.statPendingLaunch -= data.optInt("launch")
                p.statPendingAnswer -= data.optInt("answer")
                p.statPendingRight -= data.optInt("right")
            }
        }
    }
}
