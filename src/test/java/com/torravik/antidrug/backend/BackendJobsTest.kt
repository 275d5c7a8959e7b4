/*
 * Robolectric tests that drive real screens against BackendStub, a local test server started for
 * each test instance and closed after it, with ApiClient pointed at it. The screens call the
 * network on background threads, so waitUntil keeps idling the main looper until a condition
 * holds. Most steps are confirmed through the latest toast or dialog text. The tests cover
 * SMS-code login and logout in settings, the update check, course sync, and point sync with reward
 * redemption.
 */
package com.torravik.antidrug.backend

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.torravik.antidrug.AppTest
import com.torravik.antidrug.R
import com.torravik.antidrug.core.PointCenter
import com.torravik.antidrug.core.Prefs
import com.torravik.antidrug.net.ApiClient
import com.torravik.antidrug.stubs.BackendStub
import com.torravik.antidrug.ui.CourseListActivity
import com.torravik.antidrug.ui.PointActivity
import com.torravik.antidrug.ui.SettingsActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** The app's jobs that cross the backend, against the stand-in in stubs/. */
@RunWith(RobolectricTestRunner::class)
class BackendJobsTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Starts the server and points ApiClient at it while the instance is built. This runs after
     * AppTest's init, so it replaces the closed-port URL set there.
     */
    private val backend = BackendStub().start().also { ApiClient.baseUrl = it.baseUrl }

    @After
    fun stopBackend() = backend.close()

    /** The screens call the backend off the main thread: idle the looper until [done], bounded. */
    private fun waitUntil(done: () -> Boolean) {
        // Gives up after 400 rounds of a 20 ms sleep, about 8 seconds plus looper time.
        repeat(400) { ShadowLooper.idleMainLooper(); if (done()) return; Thread.sleep(20) }
        fail("timed out")
    }

    private fun toastIs(text: String) = ShadowToast.getTextOfLatestToast() == text

    /**
     * Collects the text of every TextView in the tree, depth first; buttons and edit fields count
     * as TextViews.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Depth-first search that returns the first view of the given type, the root included.
     */
    private fun <T : View> find(v: View, type: Class<T>): T? = when {
        type.isInstance(v) -> type.cast(v)
        v is ViewGroup -> (0 until v.childCount).firstNotNullOfOrNull { find(v.getChildAt(it), type) }
        else -> null
    }

    /**
     * Assumes the latest dialog is an AlertDialog.
     */
    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Logs in through ApiClient directly, reading the code the server issued, without going
     * through any screen.
     */
    private fun login(phone: String) {
        ApiClient.sendCode(app, phone)
        assertTrue(ApiClient.applyLogin(app, ApiClient.login(app, phone, backend.smsCode(phone)!!)))
    }

    @Test
    fun settingsLogsInWithTheSmsCodeRefusesAWrongOneAndLogsOut() {
        val a = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        val prefs = Prefs.get(app)
        val tvLogout = a.findViewById<TextView>(R.id.tvLogout)
        // Before login the row shows the login-or-register label, and tapping it opens the login
        // dialog.
        assertEquals(app.getString(R.string.me_login_or_register), tvLogout.text.toString())
        a.findViewById<View>(R.id.rowLogout).performClick()
        val dialog = latestDialog()
        dialog.findViewById<EditText>(R.id.etPhone)!!.setText("13800002222")
        dialog.findViewById<View>(R.id.btnSendCode)!!.performClick()
        waitUntil { toastIs("验证码已发送") }
        val code = backend.smsCode("13800002222")!!

        // A wrong code must keep the dialog open and leave the token empty.
        dialog.findViewById<EditText>(R.id.etCode)!!.setText("000000")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { toastIs("登录失败：验证码错误") }
        assertTrue(dialog.isShowing)
        assertEquals("", prefs.token)

        dialog.findViewById<EditText>(R.id.etCode)!!.setText(code)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { toastIs("登录成功") }
        assertFalse(dialog.isShowing)
        assertTrue(prefs.token.isNotEmpty())
        // The expected nickname is built from the phone number's last four digits.
        assertEquals("用户2222", prefs.nickname)
        assertEquals(app.getString(R.string.me_logout), tvLogout.text.toString())

        // Tapping the row while logged in asks for confirmation, and confirming clears the token
        // and restores the label.
        a.findViewById<View>(R.id.rowLogout).performClick()
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals("", prefs.token)
        assertEquals(app.getString(R.string.me_login_or_register), tvLogout.text.toString())
    }

    @Test
    fun updateCheckOffersANewerVersionAndOtherwiseSaysLatest() {
        val controller = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        val a = controller.get()
        val groupAbout = a.findViewById<LinearLayout>(R.id.groupAbout)
        val row = (0 until groupAbout.childCount).map { groupAbout.getChildAt(it) }
            .first { app.getString(R.string.me_row_update) in texts(it) }

        row.performClick()
        // With the server's starting version data, the check reports the latest-version toast for
        // 1.5.5.
        waitUntil { toastIs(app.getString(R.string.me_update_latest, "1.5.5")) }

        // Raising the server's version code makes the next check find an update and show the
        // changelog in a dialog.
        backend.versionCode = 20
        backend.versionName = "1.6.0"
        backend.changelog = "新增古诗题包"
        row.performClick()
        val found = app.getString(R.string.me_update_found, "1.6.0")
        waitUntil { ShadowDialog.getLatestDialog()?.let { found in texts(it.window!!.decorView) } == true }
        assertTrue("新增古诗题包" in texts(ShadowDialog.getLatestDialog().window!!.decorView))

        // 回复到达前已离开设置页：不再弹框
        val shown = ShadowDialog.getLatestDialog()
        // A third check is sent and the activity is destroyed before the reply arrives; after
        // about a second of idling, the latest dialog must still be the earlier one.
        row.performClick()
        controller.pause().stop().destroy()
        repeat(50) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
        assertTrue(ShadowDialog.getLatestDialog() === shown)
    }

    @Test
    fun courseListSyncButtonAddsTheServersNewCourses() {
        // Starts and at once closes a server to get a URL where nothing answers.
        val deadUrl = BackendStub().start().apply { close() }.baseUrl
        ApiClient.baseUrl = deadUrl
        val a = Robolectric.buildActivity(CourseListActivity::class.java).setup().get()
        // the sync on opening fails against no server (it logs that), so the button's sync is the one that adds
        waitUntil { ShadowLog.getLogsForTag("CourseRepo").isNotEmpty() }
        val rv = a.findViewById<RecyclerView>(R.id.rvCourses)
        // The count after the failed sync is the baseline for the additions.
        val before = rv.adapter!!.itemCount

        ApiClient.baseUrl = backend.baseUrl
        a.findViewById<View>(R.id.btnSync).performClick()
        // The server has two courses the app lacks; a second sync finds none and leaves the count
        // unchanged.
        waitUntil { toastIs("已更新 2 节课程") }
        assertEquals(before + 2, rv.adapter!!.itemCount)

        a.findViewById<View>(R.id.btnSync).performClick()
        waitUntil { toastIs("暂无新课程") }
        assertEquals(before + 2, rv.adapter!!.itemCount)
    }

    @Test
    fun pointsSyncThenRedeemRefusesShortBalanceAndSuccessTakesPointsAndStock() {
        // The point sync and redemption below need a logged-in token.
        login("13800003333")
        // The 30 points are awarded locally and stay pending until the sync, as pendingCount
        // shows.
        PointCenter.award(app, 30, "答对一题")
        val a = Robolectric.buildActivity(PointActivity::class.java).setup().get()
        val rewards = a.findViewById<LinearLayout>(R.id.llRewards)
        fun reward(title: String) = (0 until rewards.childCount).map { rewards.getChildAt(it) }.first { title in texts(it) }
        // Rewards load in the background; the server offers two.
        waitUntil { rewards.childCount == 2 }

        a.findViewById<View>(R.id.rowPointSync).performClick()
        waitUntil { toastIs(app.getString(R.string.point_synced, 1)) }
        assertEquals(0, PointCenter.pendingCount(app))
        assertEquals(30, PointCenter.balance(app))

        reward("科普绘本").performClick()
        // Checked without waiting, so the refusal for a short balance happens before any dialog or
        // request, with 470 in the message.
        assertEquals(app.getString(R.string.point_not_enough, 470), ShadowToast.getTextOfLatestToast())

        reward("卡通书签").performClick()
        val dialog = latestDialog()
        find(dialog.window!!.decorView, EditText::class.java)!!.setText("妈妈 13800003333")
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { toastIs(app.getString(R.string.point_redeem_ok)) }
        // The bookmark takes 20 of the 30 points, and the cached stock of that reward drops to 4.
        assertEquals(10, PointCenter.balance(app))
        assertEquals("10", a.findViewById<TextView>(R.id.tvPointBalance).text.toString())
        waitUntil { PointCenter.cachedRewards(app).first { it.title == "卡通书签" }.stock == 4 }

        // a local balance the server does not hold: the server refuses and the balance stays
        PointCenter.overrideBalance(app, 600)
        reward("科普绘本").performClick()
        latestDialog().let {
            find(it.window!!.decorView, EditText::class.java)!!.setText("妈妈 13800003333")
            it.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        }
        // The server's refusal reason is put into the failure message, and the local balance stays
        // at the overridden value.
        waitUntil { toastIs(app.getString(R.string.point_redeem_fail, "积分不足")) }
        assertEquals(600, PointCenter.balance(app))
    }
}
