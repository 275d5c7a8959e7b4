/*
 * Drives onboarding end to end: the primary button moves the step label from 1 to 3. Step 2 sets a
 * PIN through its dialog. The last click is expected to mark onboarding done, start MainActivity
 * and finish. Later asserts rely on the earlier clicks, so the steps must run in this order.
 */
package com.torravik.antidrug.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.torravik.antidrug.AppTest
import com.torravik.antidrug.R
import com.torravik.antidrug.core.ParentGuard
import com.torravik.antidrug.core.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class OnboardingActivityTest : AppTest() {

    /**
     * Runs every task queued on the main looper, so posted dialogs exist and their click handlers
     * have run before asserting.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Collects every EditText under a view by a depth-first walk of ViewGroup children, in child
     * order; any other leaf gives nothing.
     */
    private fun edits(v: View): List<EditText> = when (v) {
        is EditText -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { edits(v.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun walksThreeStepsSetsPinAndEntersMain() {
        val a = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        val step = a.findViewById<TextView>(R.id.tvObStep)
        val primary = a.findViewById<Button>(R.id.btnObPrimary)
        assertEquals("第 1 / 3 步", step.text.toString())
        assertTrue(a.findViewById<View>(R.id.obRowAcc) != null)
        // 没有悬浮窗设置页的设备上，点"悬浮窗"不崩
        shadowOf(a.application).checkActivities(true)
        a.findViewById<View>(R.id.obRowOverlay).performClick()
        shadowOf(a.application).checkActivities(false)

        primary.performClick()
        assertEquals("第 2 / 3 步", step.text.toString())
        a.findViewById<Button>(R.id.obBtnSetPin).performClick()
        idle()
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        // Each EditText found gets the same PIN, so this works whether the dialog shows one field
        // or several.
        edits(d.window!!.decorView).forEach { it.setText("2468") }
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(ParentGuard.isSet(a))
        assertEquals(a.getString(R.string.onboard_pin_done), a.findViewById<TextView>(R.id.obTvPinState).text.toString())

        primary.performClick()
        assertEquals("第 3 / 3 步", step.text.toString())
        assertEquals(a.getString(R.string.onboard_enter), primary.text.toString())
        primary.performClick()
        assertTrue(Prefs.get(a).onboarded)
        assertEquals(MainActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertTrue(a.isFinishing)
    }
}
