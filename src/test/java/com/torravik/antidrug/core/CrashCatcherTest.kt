package com.torravik.antidrug.core

import com.torravik.antidrug.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CrashCatcherTest : AppTest() {

    @Test
    fun recordsSoftFailuresAndCrashesThenClears() {
        val app = RuntimeEnvironment.getApplication()
        val original = Thread.getDefaultUncaughtExceptionHandler()
        var handedOn: Throwable? = null
        try {
            Thread.setDefaultUncaughtExceptionHandler { _, t -> handedOn = t }
            CrashCatcher.install(app)
            CrashCatcher.recordSoft(app, "题库", IllegalStateException("db gone"))
            val crash = RuntimeException("boom")
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)

            assertSame(crash, handedOn)
            val log = CrashCatcher.last(app)
            assertTrue(log, log.contains("题库") && log.contains("IllegalStateException: db gone"))
            assertTrue(log, log.contains("崩溃") && log.contains("RuntimeException: boom"))
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original)
        }
        CrashCatcher.clear(app)
        assertEquals("", CrashCatcher.last(app))
    }
}
