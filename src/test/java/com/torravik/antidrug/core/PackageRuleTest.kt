package com.torravik.antidrug.core

import com.torravik.antidrug.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PackageRuleTest : AppTest() {

    @Test
    fun ruleCacheSetsReloadsRemovesAndFallsBackToGlobalInterval() {
        val p = Prefs.get(RuntimeEnvironment.getApplication())
        p.globalIntervalMinutes = 15
        p.setRule(PackageRule("a.game", intervalMinutes = 5))
        p.setRule(PackageRule("b.chat", isWhite = true))

        // 从存储重新读出
        assertEquals(
            listOf(PackageRule("a.game", false, 5), PackageRule("b.chat", true, 0)),
            p.loadRules().values.toList())
        assertEquals(5, p.intervalFor("a.game"))
        assertEquals(15, p.intervalFor("b.chat"))
        assertEquals(15, p.intervalFor("c.other"))
        assertTrue(p.isWhitelisted("b.chat"))

        p.removeRule("a.game")
        assertEquals(listOf("b.chat"), p.loadRules().keys.toList())
        assertEquals(15, p.intervalFor("a.game"))
        assertFalse(p.isWhitelisted("a.game"))
    }
}
