package com.torravik.antidrug.core

import android.content.Context

import java.io.File
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 本地崩溃日志：未捕获异常写入 filesDir/crash.log 后交给原处理器；
 * 启动步骤的软错误也记在同一文件，家长中心可查看 / 清除。
 */
object CrashCatcher {
    private const val FILE = "crash.log"

    fun install(ctx: Context) {
        val app = ctx.applicationContext
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, t ->
            try { write(app, "崩溃（${thread.name}）", t) } catch (_: Throwable) {}
            previous?.uncaughtException(thread, t)
        }
    }

    /** 记录一个被捕获的失败步骤 */
    fun recordSoft(ctx: Context, step: String, t: Throwable) {
        try { write(ctx, step, t) } catch (_: Throwable) {}
    }

    /** 已记录的内容；没有时为 "" */
    fun last(ctx: Context): String {
        val f = file(ctx)
        return if (f.exists()) f.readText() else ""
    }

    fun clear(ctx: Context) {
        file(ctx).delete()
    }

    private fun file(ctx: Context) = File(ctx.filesDir, FILE)

    private fun write(ctx: Context, step: String, t: Throwable) {
        val sw = StringWriter()
        t.printStackTrace(PrintWriter(sw))
        val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
        file(ctx).appendText("[$time] $step\n$sw\n")
    }
}
