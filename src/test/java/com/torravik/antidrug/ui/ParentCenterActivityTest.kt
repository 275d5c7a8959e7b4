/*
 * Checks that the parent centre stays locked behind the ParentGuard PIN and that its cards react
 * correctly after unlocking. Each dialog is fetched with ShadowDialog.getLatestDialog, so every
 * step relies on the wanted dialog being the last one shown. idle() has to run first so posted
 * dialog work has already happened.
 */
package com.torravik.antidrug.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.torravik.antidrug.AppTest
import com.torravik.antidrug.R
import com.torravik.antidrug.core.ParentGuard
import com.torravik.antidrug.core.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ParentCenterActivityTest : AppTest() {

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun edits(v: View): List<EditText> = when (v) {
        is EditText -> listOf(v)
        is ViewGroup -> (0 until v.childCount).flatMap { edits(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** 在最新的 PIN 弹框里输入密码并点确定 */
    private fun enterPin(pin: String) {
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        // single() fails the test unless the dialog holds exactly one EditText, so a PIN dialog
        // with a confirm field would break this helper.
        edits(d.window!!.decorView).single().setText(pin)
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    @Test
    fun opensBehindPinAndSavesPickedInterval() {
        val ctx = RuntimeEnvironment.getApplication()
        ParentGuard.set(ctx, "1234")
        val a = Robolectric.buildActivity(ParentCenterActivity::class.java).setup().get()
        idle()
        assertNull(a.findViewById<View>(R.id.tvIntervalValue))   // PIN 未过，界面未加载

        enterPin("1234")
        val tv = a.findViewById<TextView>(R.id.tvIntervalValue)
        // The label is compared against main_interval_value formatted with whatever interval Prefs
        // holds now, so the test does not depend on the default value.
        assertEquals(a.getString(R.string.main_interval_value, Prefs.get(ctx).globalIntervalMinutes), tv.text.toString())

        a.findViewById<View>(R.id.cardInterval).performClick()
        idle()
        // The card asks for the PIN again before showing the interval picker, even though the
        // screen is already unlocked.
        enterPin("1234")
        val pick = ShadowDialog.getLatestDialog() as AlertDialog
        val lv = pick.listView
        // Clicks list index 2, the third option; the asserts below expect it to store 15 minutes
        // and show that in the label.
        lv.performItemClick(lv.adapter.getView(2, null, lv), 2, lv.adapter.getItemId(2))   // "15 分钟"
        idle()
        assertEquals(15, Prefs.get(ctx).globalIntervalMinutes)
        assertEquals("每 15 分钟", tv.text.toString())
    }

    @Test
    fun appRulesOpenWhenTheOfferedPinSetupIsBackedOutOf() {
        // No PIN is set here, so tapping the app-rules card offers PIN setup first. Accepting and
        // then cancelling the setup dialog must still open AppRuleActivity.
        val a = Robolectric.buildActivity(ParentCenterActivity::class.java).setup().get()
        a.findViewById<View>(R.id.cardApps).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()   // 去设置
        idle()
        ShadowDialog.getLatestDialog().cancel()   // 返回键关掉设置框
        idle()
        assertEquals(AppRuleActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }

    @Test
    fun warnsOnEntryBehindThePinThatProtectionWasTurnedOff() {
        val ctx = RuntimeEnvironment.getApplication()
        ParentGuard.set(ctx, "1234")
        Prefs.get(ctx).adminDisabledAt = System.currentTimeMillis()
        Robolectric.buildActivity(ParentCenterActivity::class.java).setup()
        idle()
        enterPin("1234")
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(ctx.getString(R.string.guard_lost_title),
            d.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
    }
}
