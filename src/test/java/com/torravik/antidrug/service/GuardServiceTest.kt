/*
 * Robolectric tests that drive the guard service through its quiz and parent overlays.
 * questions(...) fills the pool and connect() brings the service up. front(pkg) puts an app in
 * front, minutes(n) moves the clock, and overlay(), text(), view(), click() and type() read and
 * press the overlay. The tests cover when a quiz may appear (interval, whitelist, own app, system
 * UI, disabled guard, free time, missing overlay permission), how answers, skips, the lock timeout
 * and the parent PIN release it, how system settings are blocked, and stopping. prefs is shared
 * state: tests set it before or between steps and read it afterwards.
 */
package com.torravik.antidrug.service

import android.app.AppOpsManager
import android.content.Intent
import android.os.Process
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.view.isVisible
import com.torravik.antidrug.R
import com.torravik.antidrug.core.PackageRule
import com.torravik.antidrug.core.ParentGuard
import com.torravik.antidrug.core.RestrictedSettingsGuide
import com.torravik.antidrug.model.QType
import com.torravik.antidrug.model.Question
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GuardServiceTest : GuardHarness() {

    /**
     * The right answer sits at index 1 of options, so the tests tap child 1 of rgQuizOptions to
     * answer correctly.
     */
    private val choice = Question(id = "c", type = QType.EN_MEANING, subject = "英语", prompt = "apple 的意思",
        answer = "苹果", options = listOf("香蕉", "苹果"))
    /**
     * fill and fill2 have different prompts, so a skip can be seen as a change of tvQuizPrompt.
     */
    private val fill = Question(id = "f", type = QType.POEM_FILL, subject = "语文", prompt = "床前明月___", answer = "光")
    private val fill2 = Question(id = "f2", type = QType.POEM_FILL, subject = "语文", prompt = "疑是地上___", answer = "霜")

    /**
     * Presses the keypad button for each character as keys[c - '0'], so "1234" taps btnPin1 to
     * btnPin4, then confirms with btnParentOk; any non-digit character would index outside keys.
     */
    private fun pin(digits: String) {
        val keys = intArrayOf(R.id.btnPin0, R.id.btnPin1, R.id.btnPin2, R.id.btnPin3, R.id.btnPin4,
            R.id.btnPin5, R.id.btnPin6, R.id.btnPin7, R.id.btnPin8, R.id.btnPin9)
        digits.forEach { click(keys[it - '0']) }
        click(R.id.btnParentOk)
    }

    @Test
    fun guardedAppGetsQuizAfterItsIntervalAndRightAnswerReleasesIt() {
        questions(choice)
        connect()
        assertTrue(prefs.accessibilityEnabled)
        assertNotNull(shadowOf(guard!!.get()).lastForegroundNotification)
        front("com.game")
        // At 9 minutes in front there is no quiz yet, and it appears at 10, which is the interval
        // these tests rely on with default prefs.
        minutes(9)
        assertNull(overlay())
        minutes(1)
        front(app.packageName)   // the overlay's own window event
        assertEquals(app.getString(R.string.quiz_counter, 0), text(R.id.tvQuizCounter))
        assertEquals("apple 的意思", text(R.id.tvQuizPrompt))
        // Submitting with no option chosen only shows quiz_pick_one; the counter stays at 0.
        click(R.id.btnQuizSubmit)
        assertEquals(app.getString(R.string.quiz_pick_one), text(R.id.tvQuizFeedback))
        ((view(R.id.rgQuizOptions) as RadioGroup).getChildAt(1) as RadioButton).performClick()
        click(R.id.btnQuizSubmit)
        assertTrue(text(R.id.tvQuizFeedback).startsWith(app.getString(R.string.quiz_correct)))
        assertEquals(app.getString(R.string.quiz_counter, 1), text(R.id.tvQuizCounter))
        click(R.id.btnQuizContinue)
        assertNull(overlay())
        assertEquals(1, prefs.todayQuizCount)
        // counted again from the release, only while the app is in front
        minutes(5)
        front("com.android.launcher3")
        minutes(30)
        front("com.game")
        minutes(4)
        assertNull(overlay())
        minutes(1)
        assertNotNull(overlay())
    }

    @Test
    fun noQuizWhileOffForWhitelistSelfSystemUiOrFreeTimeAndQuizWhenFreeTimeEnds() {
        questions(choice)
        prefs.setRule(PackageRule("com.white", isWhite = true))
        connect()
        listOf("com.white", app.packageName, "com.android.systemui").forEach {
            front(it)
            minutes(60)
            // The package name is the assertion message, so a failure shows which exempt app got a
            // quiz.
            assertNull(it, overlay())
        }
        prefs.enabled = false
        front("com.game")
        minutes(60)
        assertNull(overlay())
        prefs.enabled = true
        prefs.globalIntervalMinutes = 60
        prefs.grantFreeMinutes(30)
        front("com.android.launcher3")
        front("com.other")
        minutes(29)
        assertNull(overlay())
        minutes(1)
        assertNotNull(overlay())
    }

    @Test
    fun goingHomeDuringTheQuizTimesTheHomeScreenAfterwards() {
        questions(choice)
        connect()
        front("com.game")
        minutes(10)
        front("com.android.launcher3")
        ((view(R.id.rgQuizOptions) as RadioGroup).getChildAt(1) as RadioButton).performClick()
        click(R.id.btnQuizSubmit)
        click(R.id.btnQuizContinue)
        minutes(60)
        assertNull(overlay())
    }

    @Test
    fun noOverlayWithoutThePermission() {
        // MODE_ERRORED on OPSTR_SYSTEM_ALERT_WINDOW denies this app the draw-over-apps permission,
        // so even an hour on a guarded app shows nothing.
        shadowOf(app.getSystemService(AppOpsManager::class.java))
            .setMode(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, Process.myUid(), app.packageName, AppOpsManager.MODE_ERRORED)
        questions(choice)
        connect()
        front("com.game")
        minutes(60)
        assertNull(overlay())
    }

    @Test
    fun startWithTheGuardOffLeavesNoServiceRunning() {
        prefs.enabled = false
        GuardService.start(app)
        // The intent that start() sent is fed to a real service instance, so that its start
        // command runs with prefs.enabled false.
        guard = Robolectric.buildService(GuardService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        assertTrue(shadowOf(guard!!.get()).isStoppedBySelf)
    }

    @Test
    fun wrongAnswersUpToWrongEscapeAtRelease() {
        prefs.wrongEscapeAt = 2
        questions(fill, fill2)
        connect()
        front("com.game")
        minutes(10)
        val first = text(R.id.tvQuizPrompt)
        click(R.id.btnQuizSkip)
        assertNotEquals(first, text(R.id.tvQuizPrompt))
        click(R.id.btnQuizSubmit)
        assertEquals(app.getString(R.string.quiz_input_empty), text(R.id.tvQuizFeedback))
        type("雪")
        click(R.id.btnQuizSubmit)
        // The question on screen after the skip can be either of the two, so the expected solution
        // is chosen from the prompt that is shown.
        val solution = if (text(R.id.tvQuizPrompt) == fill.prompt) "光" else "霜"
        assertEquals(app.getString(R.string.quiz_wrong) + app.getString(R.string.quiz_solution_prefix) + solution,
            text(R.id.tvQuizFeedback).substringBefore("　"))
        click(R.id.btnQuizContinue)
        assertFalse(view(R.id.tvQuizFeedback).isVisible)
        type("雪")
        click(R.id.btnQuizSubmit)
        click(R.id.btnQuizContinue)
        assertNull(overlay())
        assertEquals(2, prefs.todayQuizCount)
    }

    @Test
    fun lockTimesOutAndNoQuestionReleases() {
        prefs.lockTimeoutMinutes = 2
        questions(fill)
        connect()
        front("com.game")
        minutes(10)
        assertEquals(app.getString(R.string.quiz_timeout_hint, 2), text(R.id.tvQuizNotice))
        minutes(2)
        assertNull(overlay())
        assertEquals(app.getString(R.string.quiz_timeout_released), ShadowToast.getTextOfLatestToast())
        questions()
        minutes(10)
        assertNull(overlay())
        assertEquals(app.getString(R.string.quiz_no_pool), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun parentPinGrantsFreeTimeAndWrongPinDoesNot() {
        questions(fill)
        connect()
        front("com.game")
        minutes(10)
        click(R.id.btnParentUnlock)
        assertTrue(view(R.id.llParentPanel).isVisible)
        click(R.id.btnParentOk)
        assertEquals(app.getString(R.string.parent_pin_empty), text(R.id.tvParentMsg))
        pin("1234")
        assertEquals(app.getString(R.string.parent_pin_not_set), text(R.id.tvParentMsg))
        ParentGuard.set(app, "1234")
        pin("1111")
        assertEquals(app.getString(R.string.parent_pin_wrong, 4), text(R.id.tvParentMsg))
        assertFalse(view(R.id.llParentDuration).isVisible)
        pin("1234")
        assertTrue(view(R.id.llParentDuration).isVisible)
        // cancelled after a right PIN: the next unlock asks for the PIN again
        click(R.id.btnParentCancel)
        click(R.id.btnParentUnlock)
        assertTrue(view(R.id.llParentPin).isVisible)
        assertFalse(view(R.id.llParentDuration).isVisible)
        pin("1234")
        click(R.id.btnFree30)
        assertNull(overlay())
        assertEquals(30, prefs.freeRemainMinutes())
        assertEquals(app.getString(R.string.parent_unlocked_for, 30), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun systemSettingsBlockedOutsideThePassWindow() {
        ParentGuard.set(app, "1234")
        connect()
        front("com.android.settings")
        assertEquals(app.getString(R.string.guard_settings_blocked), text(R.id.tvParentTitle))
        click(R.id.btnParentCancel)
        assertNull(overlay())
        assertTrue(shadowOf(app).nextStartedActivity.hasCategory(Intent.CATEGORY_HOME))
        front("com.android.launcher3")
        front("com.android.settings")
        pin("1234")
        assertNull(overlay())
        front("com.android.launcher3")
        front("com.android.settings")
        assertNull(overlay())
        minutes(11)
        front("com.android.launcher3")
        front("com.android.settings")
        assertNotNull(overlay())
        pin("1234")
        minutes(11)
        front("com.android.launcher3")
        RestrictedSettingsGuide.openAppDetails(app)
        front("com.android.settings")
        assertNull(overlay())
    }

    @Test
    fun stopEndsIt() {
        questions(fill)
        connect()
        front("com.game")
        minutes(10)
        GuardService.stop(app)
        // stop() only asks for the service to stop; destroy() and guard = null stand in for the
        // system ending it before the checks that nothing comes back.
        assertEquals(GuardService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        guard!!.destroy()
        guard = null
        assertNull(overlay())
        front("com.other")
        minutes(60)
        assertNull(overlay())
    }
}
