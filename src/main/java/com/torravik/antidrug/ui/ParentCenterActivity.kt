/*
 * A parent-only control screen for this app. Nothing is shown until the parent PIN passes; only
 * then does boot() load the layout, wire every card and dialog, and read the current permission
 * states into prefs. Each dialog writes its choice to Prefs straight away and then redraws the
 * affected row, mostly through refreshParentCard(). The contentReady flag, set in boot(), decides
 * whether onResume and the delayed recheck may touch views. Most setup and refresh paths catch
 * Throwable and log it through CrashCatcher.recordSoft rather than letting the screen crash.
 */
package com.torravik.antidrug.ui

import android.Manifest
import android.accessibilityservice.AccessibilityServiceInfo
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import com.google.android.material.card.MaterialCardView
import com.google.android.material.switchmaterial.SwitchMaterial
import com.torravik.antidrug.App
import com.torravik.antidrug.R
import com.torravik.antidrug.core.CrashCatcher
import com.torravik.antidrug.core.ParentGuard
import com.torravik.antidrug.core.Prefs
import com.torravik.antidrug.core.RestrictedSettingsGuide
import com.torravik.antidrug.repo.QuestionRepo
import com.torravik.antidrug.service.GuardService
import com.torravik.antidrug.service.UsageAccessibilityService

/**
 * 家长中心：总开关、间隔、权限状态、PIN / 年级 / 超时 / 奖励规则，以及各管理入口。
 */
class ParentCenterActivity : AppCompatActivity() {

    /**
     * Resolved lazily on first use, which happens after PIN verification inside boot(), or in
     * onResume once contentReady is true.
     */
    private val prefs by lazy { Prefs.get(this) }

    /**
     * Only the PIN check runs here; layout, listeners and state reads all wait for onPass, and
     * cancelling finishes the activity without ever calling setContentView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 进入家长中心前先验证 PIN，取消则直接退出
        ParentPinUi.requireVerified(
            this,
            onPass = { boot() },
            onCancel = { finish() }
        )
    }

    /** PIN 验证通过后才加载界面 */
    private fun boot() {
        // Any failure of this call is ignored, so the screen still loads.
        try { prefs.allowSystemSettings() } catch (_: Throwable) {}
        // The whole setup shares one try block: if any step throws, the rest is skipped and the
        // error is logged under the tag "家长中心初始化", but showLastCrashIfAny below still runs.
        try {
        setContentView(R.layout.activity_parent_center)
        // Set right after the layout is inflated, so it stays true even if a later setup step
        // throws; onResume and the delayed recheck rely on it before calling findViewById.
        contentReady = true
        findViewById<View>(R.id.btnParentBack).setOnClickListener { finish() }

        // Listeners and initial values are bound before updatePermissionStates reads the real
        // permission state. setupParentCard already ends with refreshParentCard, so the call two
        // lines down repeats it.
        setupSwitch()
        setupInterval()
        setupPermissionCards()
        setupParentCard()
        updatePermissionStates()
        refreshParentCard()
        // 1.2 秒后再复检一次权限状态
        window.decorView.postDelayed({
            // The callback can fire after the parent has left the screen, so the lifecycle checks
            // stop view access on a finishing or destroyed activity.
            if (!isFinishing && !isDestroyed && contentReady) {
                try { updatePermissionStates() } catch (t: Throwable) {
                    CrashCatcher.recordSoft(this, "家长中心权限复检", t)
                }
            }
        }, 1200)
        // The today count and remaining free minutes are written here once and then again on every
        // onResume.
        findViewById<TextView>(R.id.tvStatToday).text =
            getString(R.string.main_stat_today, prefs.todayQuizCount)
        findViewById<TextView>(R.id.tvFreeMinutes).text =
            getString(R.string.main_free_value, prefs.freeRemainMinutes())
        // Only the apps card and the settings card ask for the PIN again through
        // ParentPinUi.require; the packs, courses and bonus cards open directly.
        findViewById<MaterialCardView>(R.id.cardApps).setOnClickListener {
            ParentPinUi.require(this) {
                startActivity(Intent(this, AppRuleActivity::class.java))
            }
        }
        findViewById<MaterialCardView>(R.id.cardPacks).setOnClickListener {
            startActivity(Intent(this, PackActivity::class.java))
        }
        findViewById<MaterialCardView>(R.id.cardCourses).setOnClickListener {
            startActivity(Intent(this, CourseListActivity::class.java))
        }
        findViewById<MaterialCardView>(R.id.cardBonus).setOnClickListener {
            startActivity(Intent(this, BonusActivity::class.java))
        }
        findViewById<MaterialCardView>(R.id.cardSettings).setOnClickListener {
            ParentPinUi.require(this) {
                startActivity(Intent(this, SettingsActivity::class.java))
            }
        }
        maybeWarnGuardLost()
        } catch (t: Throwable) {
            CrashCatcher.recordSoft(this, "家长中心初始化", t)
        }
        // Placed outside the try block, so a crash log from an earlier run is still offered when
        // initialisation itself failed.
        showLastCrashIfAny()
    }

    /** 上次启动崩过就弹窗展示堆栈，方便在手机上抄给人看。 */
    private fun showLastCrashIfAny() {
        // If reading the log throws, it is treated as empty and no dialog appears.
        val log = try { CrashCatcher.last(this) } catch (_: Throwable) { "" }
        if (log.isBlank()) return
        try {
            AlertDialog.Builder(this)
                .setTitle("上次启动出了问题")
                .setMessage(log)
                .setPositiveButton("复制") { _, _ ->
                    val cm = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    // Copies the full log text to the clipboard under the label "crash"; the clear
                    // button deletes it through CrashCatcher.clear.
                    cm.setPrimaryClip(ClipData.newPlainText("crash", log))
                }
                .setNegativeButton("清除") { _, _ -> CrashCatcher.clear(this) }
                .setCancelable(true)
                .show()
        } catch (_: Throwable) { /* 弹窗本身别再把进程带走 */ }
    }

    /** 标记 UI 已就绪——只有 true 了 onResume 才碰 View 层。 */
    private var contentReady = false

    /**
     * Also runs when the parent comes back from a system permission page opened by the cards, so
     * the permission states, stats and guard warning are read again.
     */
    override fun onResume() {
        super.onResume()
        if (!contentReady) return                  // boot() 没跑过（PIN 未通过），别碰
        try {
            updatePermissionStates()
            refreshParentCard()
            findViewById<TextView>(R.id.tvStatToday).text =
                getString(R.string.main_stat_today, prefs.todayQuizCount)
            findViewById<TextView>(R.id.tvFreeMinutes).text =
                getString(R.string.main_free_value, prefs.freeRemainMinutes())
            maybeWarnGuardLost()
        } catch (t: Throwable) {
            CrashCatcher.recordSoft(this, "家长中心刷新", t)
        }
    }

    /**
     * 设备管理员被关掉且尚未提醒过时，弹窗提醒家长，并可去设置页恢复。
     */
    private fun maybeWarnGuardLost() {
        // Skipped while finishing. guardWarnedAt is stamped before the dialog is built, so the
        // stamp is written even when the parent picks the ignore button.
        if (isFinishing || !prefs.hasUnwarnedAdminDisabled()) return
        prefs.guardWarnedAt = System.currentTimeMillis()
        AlertDialog.Builder(this)
            .setTitle(R.string.guard_lost_title)
            .setMessage(R.string.guard_lost_msg)
            .setPositiveButton(R.string.guard_lost_go) { _, _ ->
                // 去设置是敏感入口，同样要 PIN
                ParentPinUi.require(this) {
                    startActivity(Intent(this, SettingsActivity::class.java))
                }
            }
            .setNegativeButton(R.string.guard_lost_ignore, null)
            .show()
    }

    // ===== 家长卡片：PIN / 年级选择 =====

    private fun setupParentCard() {
        // PIN 变更封装在 ParentPinUi.changePin；其余各项修改前都要先验 PIN
        findViewById<View>(R.id.rowParentPin).setOnClickListener {
            // changePin handles its own verification; the callback only redraws the PIN state row.
            ParentPinUi.changePin(this) { refreshParentCard() }
        }
        findViewById<View>(R.id.rowGrade).setOnClickListener {
            // onCancel is empty, so a cancelled PIN check leaves the grade and all other values
            // unchanged.
            ParentPinUi.requireVerified(this, onPass = { chooseGrade() }, onCancel = {})
        }
        findViewById<View>(R.id.rowTimeout).setOnClickListener {
            ParentPinUi.requireVerified(this, onPass = { chooseTimeout() }, onCancel = {})
        }
        findViewById<View>(R.id.rowBonusRule).setOnClickListener {
            ParentPinUi.requireVerified(this, onPass = { chooseBonusRule() }, onCancel = {})
        }
        findViewById<View>(R.id.rowBonusCap).setOnClickListener {
            ParentPinUi.requireVerified(this, onPass = { chooseBonusCap() }, onCancel = {})
        }
        refreshParentCard()
    }

    /** 奖励兑换规则：两次选择——几题、等于几分钟免答。 */
    private fun chooseBonusRule() {
        val units = intArrayOf(30, 45, 60, 90, 120)
        val counts = intArrayOf(2, 3, 4, 5, 6)
        // An unknown stored value falls back to a default preselection: unit index 2 (60 minutes),
        // count index 1 (3 questions). A stored 50 minutes preselects 60, but nothing is written
        // until the parent picks an item.
        val curUnit = units.indexOf(prefs.bonusUnitMinutes).let { if (it < 0) 2 else it }
        val curN = counts.indexOf(prefs.bonusPerUnit).let { if (it < 0) 1 else it }
        // 先问"每兑换一次要答几题"，再问"等于几分钟免答"
        AlertDialog.Builder(this)
            .setTitle("每兑换一次需要答对几题？")
            .setSingleChoiceItems(
                counts.map { "$it 题" }.toTypedArray(), curN
            ) { d, i ->
                prefs.bonusPerUnit = counts[i]; refreshParentCard(); d.dismiss()
                // The second dialog opens only after bonusPerUnit is already saved. Dismissing it
                // without a choice keeps the new question count with the old minutes.
                AlertDialog.Builder(this)
                    .setTitle("兑换一次等于多少分钟免答？")
                    .setSingleChoiceItems(
                        units.map { "$it 分钟" }.toTypedArray(), curUnit
                    ) { d2, j ->
                        prefs.bonusUnitMinutes = units[j]; refreshParentCard(); d2.dismiss()
                    }.show()
            }.show()
    }

    /** 每日可兑换免答上限。0 = 不限量。 */
    private fun chooseBonusCap() {
        // 0 is the unlimited option, labelled "不限量".
        val opts = intArrayOf(0, 60, 90, 120, 180, 240)
        val labels = opts.map { if (it == 0) "不限量" else "$it 分钟" }.toTypedArray()
        // An unknown stored cap preselects index 3, which is 120 minutes.
        val cur = opts.indexOf(prefs.bonusDailyCapMinutes).let { if (it < 0) 3 else it }
        AlertDialog.Builder(this)
            .setTitle(R.string.main_bonus_cap)
            .setSingleChoiceItems(labels, cur) { d, i ->
                prefs.bonusDailyCapMinutes = opts[i]
                refreshParentCard()
                d.dismiss()
            }.show()
    }

    /**
     * Rebuilds every row of the parent card from Prefs and ParentGuard, so it is safe to call
     * after any single change.
     */
    private fun refreshParentCard() {
        findViewById<TextView>(R.id.tvPinState).apply {
            if (ParentGuard.isSet(this@ParentCenterActivity)) {
                text = "已设置"; setTextColor(getColor(R.color.green))
            } else {
                text = "未设置（点此设置）"; setTextColor(getColor(R.color.red))
            }
        }
        // A blank grade filter means no filter and is shown with the main_grade_all text.
        findViewById<TextView>(R.id.tvGradeValue)
            .text = prefs.gradeFilter.ifBlank { getString(R.string.main_grade_all) }
        findViewById<TextView>(R.id.tvTimeoutValue)
            .text = getString(R.string.main_timeout_value, prefs.lockTimeoutMinutes)
        findViewById<TextView>(R.id.tvBonusRuleValue)
            .text = getString(R.string.main_bonus_rule_value, prefs.bonusPerUnit, prefs.bonusUnitMinutes)
        // Any cap of 0 or below is shown as no limit, not only exactly 0.
        findViewById<TextView>(R.id.tvBonusCapValue).text =
            if (prefs.bonusDailyCapMinutes <= 0) getString(R.string.main_bonus_cap_none)
            else getString(R.string.main_bonus_cap_value, prefs.bonusDailyCapMinutes)
    }

    /** 年级筛选：第一项为"全部"，其余按题库里现有年级列出并附题数。 */
    private fun chooseGrade() {
        // labels and values are parallel lists. Index 0 is the "all" entry, whose stored value is
        // the empty string, and each grade's label carries its question count, using 0 when
        // countByGrade has no entry.
        val grades = QuestionRepo.availableGrades(this)
        val countMap = QuestionRepo.countByGrade(this)
        val labels = arrayListOf(getString(R.string.main_grade_all))
        val values = arrayListOf("")
        for (g in grades) {
            // A blank grade from the repo gets its own label but is stored as blank, the same
            // value as the first entry.
            val name = g.ifBlank { "不限年级" }
            labels.add("$name（${countMap[g] ?: 0} 题）")
            values.add(g)
        }
        // indexOf returns -1 for a stored grade that is no longer in the repo; coerceAtLeast(0)
        // then preselects "all".
        val cur = values.indexOf(prefs.gradeFilter).coerceAtLeast(0)
        AlertDialog.Builder(this)
            .setTitle(R.string.main_grade_filter)
            .setSingleChoiceItems(labels.toTypedArray(), cur) { d, which ->
                prefs.gradeFilter = values[which]
                // Only the grade row is updated here, not the whole card.
                findViewById<TextView>(R.id.tvGradeValue)
                    .text = values[which].ifBlank { getString(R.string.main_grade_all) }
                d.dismiss()
            }.show()
    }

    private fun chooseTimeout() {
        val options = intArrayOf(3, 5, 10, 20, 30)
        val labels = options.map { "$it 分钟" }.toTypedArray()
        // An unknown stored timeout preselects index 2, which is 10 minutes.
        val idx = options.indexOf(prefs.lockTimeoutMinutes).let { if (it < 0) 2 else it }
        AlertDialog.Builder(this)
            .setTitle(R.string.main_lock_timeout)
            .setSingleChoiceItems(labels, idx) { d, which ->
                prefs.lockTimeoutMinutes = options[which]
                findViewById<TextView>(R.id.tvTimeoutValue)
                    .text = getString(R.string.main_timeout_value, options[which])
                d.dismiss()
            }.show()
    }

    // ===== 总开关（已设 PIN 时切换需先验证）=====

    private var suppressSwitch = false

    /**
     * The switch always starts from the saved prefs.enabled; the listener decides whether a flip
     * needs the PIN.
     */
    private fun setupSwitch() {
        val sw = findViewById<SwitchMaterial>(R.id.swEnabled)
        sw.isChecked = prefs.enabled
        sw.setOnCheckedChangeListener { _, wanted ->
            if (suppressSwitch) return@setOnCheckedChangeListener
            // Ignores changes that already match the saved state. This also catches the
            // programmatic reset done by revert.
            if (wanted == prefs.enabled) return@setOnCheckedChangeListener
            // Saving the flag and starting or stopping GuardService happen together, so the
            // service follows the switch.
            val apply = {
                prefs.enabled = wanted
                if (wanted) GuardService.start(this) else GuardService.stop(this)
            }
            // If the PIN dialog is cancelled, the switch is put back to the saved value.
            // suppressSwitch stops the listener from reacting to that reset.
            val revert = {
                suppressSwitch = true
                sw.isChecked = prefs.enabled
                suppressSwitch = false
            }
            // With no PIN set, the change takes effect at once; with a PIN, it waits for onPass.
            if (!ParentGuard.isSet(this)) {
                // 未设 PIN 时直接生效
                apply()
            } else {
                ParentPinUi.requireVerified(this, onPass = apply, onCancel = revert)
            }
        }
    }

    // ===== 全局间隔（每隔 N 分钟推一答）=====

    private fun setupInterval() {
        val tv = findViewById<TextView>(R.id.tvIntervalValue)
        // A local helper so the dialog callback can redraw the row without a second findViewById.
        fun refresh() {
            tv.text = getString(R.string.main_interval_value, prefs.globalIntervalMinutes)
        }
        refresh()
        fun chooseInterval() {
            val options = arrayOf("5 分钟", "10 分钟", "15 分钟", "20 分钟", "30 分钟")
            val values = intArrayOf(5, 10, 15, 20, 30)
            // An interval that is not among the options preselects the first entry, 5 minutes.
            val cur = values.indexOf(prefs.globalIntervalMinutes).coerceAtLeast(0)
            AlertDialog.Builder(this)
                .setTitle(R.string.main_interval)
                .setSingleChoiceItems(options, cur) { d, which ->
                    prefs.globalIntervalMinutes = values[which]; refresh(); d.dismiss()
                }.show()
        }
        // 修改间隔同样要验 PIN
        findViewById<View>(R.id.cardInterval).setOnClickListener {
            ParentPinUi.requireVerified(this, onPass = { chooseInterval() }, onCancel = {})
        }
    }

    // ===== 权限卡片：点开即跳对应系统授权页 =====

    private fun setupPermissionCards() {
        val accRow = findViewById<View>(R.id.cardPermAccessibility)
        // Each permission card opens the matching system page; the new state is picked up when
        // onResume runs again.
        accRow.setOnClickListener { App.requestAccessibility(this) }
        findViewById<View>(R.id.tvPermRestrictedHelp).setOnClickListener {
            RestrictedSettingsGuide.show(this)
        }
        findViewById<View>(R.id.cardPermOverlay).setOnClickListener {
            App.requestOverlayPermission(this)
        }
        findViewById<View>(R.id.cardPermBattery).setOnClickListener {
            App.requestIgnoreBatteryOptimization(this)
        }
        // 麦克风走系统授权框；拒绝时朗读题会改成打字作答。
        findViewById<View>(R.id.cardPermMic).setOnClickListener {
            // If the microphone is already granted, only a confirmation toast is shown; otherwise
            // the system prompt is requested with REQ_MIC, which onRequestPermissionsResult uses
            // to pick out this result.
            if (micGranted()) toastMicState()
            else requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), REQ_MIC)
        }
    }

    /**
     * Any exception from the check is reported as not granted.
     */
    private fun micGranted(): Boolean = try {
        checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
    } catch (_: Throwable) { false }

    private fun toastMicState() {
        android.widget.Toast.makeText(
            this,
            "麦克风已授权，朗读题可以正常朗读了",
            android.widget.Toast.LENGTH_SHORT
        ).show()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Ignores other request codes. The decision then reads micGranted() again rather than
        // grantResults, and the denial toast explains that spoken questions fall back to typed
        // answers.
        if (requestCode != REQ_MIC) return
        try {
            updatePermissionStates()
            if (micGranted()) toastMicState()
            else android.widget.Toast.makeText(
                this,
                "没开也没关系：朗读题会自动改成打字作答。想开的话到「设置 → 应用管理 → 纳渊护学 → 权限」里允许麦克风。",
                android.widget.Toast.LENGTH_LONG
            ).show()
        } catch (t: Throwable) {
            CrashCatcher.recordSoft(this, "麦克风授权回执", t)
        }
    }

    /**
     * 读取无障碍、悬浮窗、电池优化三项权限的真实状态，写回 prefs 并刷新权限卡片。
     */
    private fun updatePermissionStates() {
        // The states are stored in prefs as well as shown on screen, so later reads of prefs see
        // the values from this check.
        val accNow = usageAccessibilityEnabled()
        prefs.accessibilityEnabled = accNow
        prefs.overlayGranted = App.hasOverlayPermission(this)
        // A null PowerManager counts as not ignored. If the query throws, the previously stored
        // value is kept.
        prefs.batteryIgnored = try {
            getSystemService(PowerManager::class.java)
                ?.isIgnoringBatteryOptimizations(packageName) ?: false
        } catch (_: Exception) {
            prefs.batteryIgnored
        }

        setState(R.id.tvPermAcc, accNow)
        setState(R.id.tvPermOverlay, prefs.overlayGranted)
        setState(R.id.tvPermBattery, prefs.batteryIgnored)

        // 无障碍未开启且设备受"受限设置"影响时，显示说明入口
        val showHelp = !accNow && RestrictedSettingsGuide.applies()
        // The restricted-settings help link appears only while accessibility is off and
        // RestrictedSettingsGuide.applies() is true.
        findViewById<View>(R.id.tvPermRestrictedHelp).isVisible = showHelp

        setMicState(micGranted())

        // The summary counts only accessibility, overlay and battery; the microphone does not
        // count. When all three are granted and the master switch is on, GuardService is started
        // on every check, including each onResume.
        val all = accNow && prefs.overlayGranted && prefs.batteryIgnored
        findViewById<TextView>(R.id.tvPermSummary).text =
            if (all) getString(R.string.perm_all_done) else getString(R.string.perm_title)

        // 权限齐全且总开关开着时拉起守护服务
        if (all && prefs.enabled) GuardService.start(this)
    }

    private fun setState(resId: Int, ok: Boolean) {
        findViewById<TextView>(resId).apply {
            text = if (ok) "已开启" else "未开启"
            setTextColor(getColor(if (ok) R.color.green else R.color.red))
            // Text, colour and background change together, so each state badge looks consistent.
            setBackgroundResource(if (ok) R.drawable.bg_state_on else R.drawable.bg_state_off)
        }
    }

    /** 麦克风授权状态：已授权显示绿色，未授权显示"去开启"。 */
    private fun setMicState(ok: Boolean) {
        findViewById<TextView>(R.id.tvPermMic).apply {
            text = getString(if (ok) R.string.perm_mic_done else R.string.perm_mic_go)
            // A missing microphone permission uses the neutral text_sub colour and the idle
            // background, not red.
            setTextColor(getColor(if (ok) R.color.green else R.color.text_sub))
            setBackgroundResource(if (ok) R.drawable.bg_state_on else R.drawable.bg_state_idle)
        }
    }

    private fun usageAccessibilityEnabled(): Boolean {
        // The service can appear in three spellings: the bare class name, package plus full class
        // name, or package plus a relative ".service.UsageAccessibilityService".
        val fullForm = UsageAccessibilityService::class.java.name
        val candidates = listOf(
            fullForm,
            "$packageName/$fullForm",
            "$packageName/.service.UsageAccessibilityService"
        )
        // 先查系统设置里已启用的无障碍服务列表
        try {
            val raw = Settings.Secure.getString(
                contentResolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES
            )
            // The setting is a colon-separated list. Entries are trimmed and compared without
            // case, so "pkg/.service.UsageAccessibilityService" matches the third candidate. A
            // null setting becomes an empty string and matches nothing.
            val hit = (raw ?: "").split(":").any { entry ->
                candidates.any { it.equals(entry.trim(), ignoreCase = true) }
            }
            if (hit) return true
        } catch (_: Exception) {}

        // 没命中再问 AccessibilityManager：本应用有任一服务启用即算开启
        return try {
            val am = getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
            // The fallback counts any enabled service whose package is this app's, not only
            // UsageAccessibilityService; any exception here means not enabled.
            am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK).any {
                it.resolveInfo.serviceInfo.packageName == packageName
            }
        } catch (_: Exception) {
            false
        }
    }

    private companion object {
        /**
         * The request code given to requestPermissions for the microphone and checked in
         * onRequestPermissionsResult.
         */
        const val REQ_MIC = 3001
    }
}
