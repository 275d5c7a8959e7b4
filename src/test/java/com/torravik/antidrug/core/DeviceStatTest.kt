package com.torravik.antidrug.core

import com.torravik.antidrug.AppTest
import com.torravik.antidrug.net.ApiClient
import com.torravik.antidrug.stubs.BackendStub
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DeviceStatTest : AppTest() {

    private fun waitFor(cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!cond() && System.currentTimeMillis() < end) Thread.sleep(20)
        assertTrue(cond())
    }

    @Test
    fun countsOnlyWhileEnabledAndReportsAtMostDaily() {
        val app = RuntimeEnvironment.getApplication()
        val p = Prefs.get(app)
        // App.onCreate 记了一次启动（统计默认开启），首次只开始计时，不上报
        assertEquals(1, p.statPendingLaunch)
        p.statEnabled = false
        DeviceStat.onLaunch(app); DeviceStat.onAnswer(app, true)
        assertEquals(listOf(1, 0, 0), listOf(p.statPendingLaunch, p.statPendingAnswer, p.statPendingRight))

        p.statEnabled = true
        DeviceStat.onAnswer(app, true); DeviceStat.onAnswer(app, false)
        assertEquals(listOf(1, 2, 1), listOf(p.statPendingLaunch, p.statPendingAnswer, p.statPendingRight))

        val stub = BackendStub().start()
        val oldBase = ApiClient.baseUrl
        try {
            ApiClient.baseUrl = stub.baseUrl
            // 打开开关：立即上报，收下的从待上报里减掉
            DeviceStat.onEnabled(app)
            assertTrue(p.deviceId.isNotEmpty())
            waitFor { p.statPendingAnswer == 0 && p.statPendingRight == 0 }
            assertArrayEquals(intArrayOf(1, 2, 1), stub.statTotals(p.deviceId))
            assertEquals(listOf(0, 0, 0), listOf(p.statPendingLaunch, p.statPendingAnswer, p.statPendingRight))

            // 一天内不再上报；满一天后下一次计数时上报
            DeviceStat.onAnswer(app, true)
            assertEquals(1, p.statPendingAnswer)
            p.statLastReportAt = System.currentTimeMillis() - 24 * 3_600_000L - 1
            DeviceStat.onAnswer(app, false)
            waitFor { p.statPendingAnswer == 0 && p.statPendingRight == 0 }
            assertArrayEquals(intArrayOf(1, 4, 2), stub.statTotals(p.deviceId))
        } finally {
            ApiClient.baseUrl = oldBase
            stub.close()
        }
    }
}
