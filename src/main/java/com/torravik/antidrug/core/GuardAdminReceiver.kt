package com.torravik.antidrug.core

import android.app.admin.DeviceAdminReceiver
import android.content.Context
import android.content.Intent

import com.torravik.antidrug.R

/** 设备管理器回调：取消前提示；非家长主动关闭时记下时间，家长中心据此告警一次 */
class GuardAdminReceiver : DeviceAdminReceiver() {

    override fun onDisableRequested(context: Context, intent: Intent): CharSequence =
        context.getString(R.string.guard_admin_disable_warning)

    override fun onDisabled(context: Context, intent: Intent) {
        val p = Prefs.get(context)
        if (p.guardVoluntaryOff) p.guardVoluntaryOff = false
        else p.adminDisabledAt = System.currentTimeMillis()
    }
}
