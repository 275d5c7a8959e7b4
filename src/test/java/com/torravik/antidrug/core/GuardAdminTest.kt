package com.torravik.antidrug.core

import android.app.admin.DeviceAdminReceiver
import android.app.admin.DevicePolicyManager
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.torravik.antidrug.App
import com.torravik.antidrug.AppTest
import com.torravik.antidrug.R
import com.torravik.antidrug.ui.ParentCenterActivity
import com.torravik.antidrug.ui.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class GuardAdminTest : AppTest() {

    private val app = RuntimeEnvironment.getApplication() as App
    private val admin = ComponentName(app, GuardAdminReceiver::class.java)
    private val dpm = app.getSystemService(DevicePolicyManager::class.java)

    private fun assertTier(tier: Int, label: Int) {
        assertEquals(tier, GuardAdmin.tier(app))
        assertEquals(app.getString(label), GuardAdmin.tierLabel(app))
    }

    @Test
    fun tierFollowsAdminAndOwner() {
        assertTier(0, R.string.guard_tier_off)
        shadowOf(dpm).setActiveAdmin(admin)
        assertTier(1, R.string.guard_tier_admin)
        dpm.removeActiveAdmin(admin)
        assertTier(0, R.string.guard_tier_off)
        // 设为 Owner 时也是设备管理器；去掉 Owner 后退回 1 级
        shadowOf(dpm).setDeviceOwner(admin)
        assertTier(2, R.string.guard_tier_owner)
        shadowOf(dpm).setDeviceOwner(null)
        assertTier(1, R.string.guard_tier_admin)
    }

    @Test
    fun onlyAnOutsideDisableWarnsTheParentOnce() {
        val prefs = Prefs.get(app)
        val receiver = GuardAdminReceiver()
        val disabled = Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_DISABLED)
        // 家长在应用内关闭：不告警，标记用过即清
        shadowOf(dpm).setActiveAdmin(admin)
        assertTrue(GuardAdmin.deactivate(app))
        assertEquals(0, GuardAdmin.tier(app))
        receiver.onReceive(app, disabled)
        assertEquals(0L, prefs.adminDisabledAt)
        assertFalse(prefs.guardVoluntaryOff)
        // 在系统设置里被取消：先给警示，取消后记下时间
        shadowOf(dpm).setActiveAdmin(admin)
        assertEquals(app.getString(R.string.guard_admin_disable_warning), receiver.onDisableRequested(app, disabled))
        receiver.onReceive(app, disabled)
        assertTrue(prefs.adminDisabledAt > 0L)
        // 家长中心只提醒一次
        Robolectric.buildActivity(ParentCenterActivity::class.java).setup()
        ShadowLooper.idleMainLooper()
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.guard_lost_title), d.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        ShadowDialog.reset()
        Robolectric.buildActivity(ParentCenterActivity::class.java).setup()
        ShadowLooper.idleMainLooper()
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun ownerLaunchBlocksUninstallUntilReleased() {
        shadowOf(dpm).setDeviceOwner(admin)
        app.onCreate()
        assertTrue(dpm.isUninstallBlocked(admin, app.packageName))
        assertTrue(GuardAdmin.releaseOwner(app))
        assertFalse(dpm.isUninstallBlocked(admin, app.packageName))
    }

    @Test
    fun settingsGuardDialogOffersTheButtonsOfEachTier() {
        val act = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        fun buttons(): List<String> {
            val group = act.findViewById<LinearLayout>(R.id.groupBasic)
            (0 until group.childCount).map { group.getChildAt(it) }
                .first { it.findViewById<TextView>(R.id.tvRowTitle)?.text == act.getString(R.string.guard_row) }
                .performClick()
            ShadowLooper.idleMainLooper()
            val d = ShadowDialog.getLatestDialog() as AlertDialog
            return listOf(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL)
                .map { d.getButton(it) }.filter { it.visibility == View.VISIBLE }.map { it.text.toString() }
        }
        assertEquals(listOf(act.getString(R.string.guard_btn_on), act.getString(R.string.guard_btn_advanced)), buttons())
        shadowOf(dpm).setActiveAdmin(admin)
        assertEquals(listOf(act.getString(R.string.guard_btn_advanced), act.getString(R.string.guard_btn_off)), buttons())
        shadowOf(dpm).setDeviceOwner(admin)
        assertEquals(listOf(act.getString(R.string.guard_btn_release)), buttons())
    }
}
