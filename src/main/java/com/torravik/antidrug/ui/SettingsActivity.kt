/*
 * Builds the settings screen as a set of grouped row lists, one list for each section, and
 * rebuilds them all through renderAll. That happens on every resume and after every change: a
 * child switch, a dialog save, a toggle, a login or logout. Each section describes its rows as
 * RowSpec values, and renderGroup inflates them into plain, arrow or switch rows. Row callbacks
 * write straight to Prefs, ChildStore or GuardAdmin and then call renderAll, so labels always come
 * from the stores and are never patched in place. Network work for update checks, verification
 * codes and login runs on plain threads, and results come back through runOnUiThread.
 */
package com.torravik.antidrug.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.switchmaterial.SwitchMaterial
import com.torravik.antidrug.BuildConfig
import com.torravik.antidrug.R
import com.torravik.antidrug.core.AdSlots
import com.torravik.antidrug.core.BadgeCenter
import com.torravik.antidrug.core.Child
import com.torravik.antidrug.core.ChildStore
import com.torravik.antidrug.core.DeviceStat
import com.torravik.antidrug.core.GuardAdmin
import com.torravik.antidrug.core.ParentGuard
import com.torravik.antidrug.core.PointCenter
import com.torravik.antidrug.core.Prefs
import com.torravik.antidrug.net.ApiClient
import com.torravik.antidrug.repo.QuestionRepo

import java.io.File

import kotlin.math.abs
import kotlin.math.roundToInt

import org.json.JSONObject

/**
 * “我的”设置页：孩子管理、基础与引导、刷题与积分、通用、关于与账号。
 */
class SettingsActivity : AppCompatActivity() {

    /**
     * Loaded once in onCreate and read by every render method, so no render or dialog may run
     * before onCreate has set it.
     */
    private lateinit var prefs: Prefs
    /**
     * Holds one inflated row per child, and renderChildren clears and refills it on every pass.
     */
    private lateinit var llChildren: LinearLayout

    /**
     * Only sets up the static parts: the back button, the add-child row and the version label. All
     * data-driven rows are filled in onResume, which runs after onCreate, so they are never drawn
     * from stale values.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        prefs = Prefs.get(this)
        llChildren = findViewById(R.id.llChildren)

        findViewById<ImageView>(R.id.btnBack).setOnClickListener { finish() }
        findViewById<View>(R.id.rowAddChild).setOnClickListener { showChildDialog(null) }

        findViewById<TextView>(R.id.tvVersion).text =
            getString(R.string.settings_version, BuildConfig.VERSION_NAME)
    }

    override fun onResume() {
        super.onResume()
        // 先对账孩子数据，再刷新全部分组
        ChildStore.reconcile(this)
        // Rendering on each resume picks up changes made in other screens, such as points, badges
        // or rule pages, because every row value is read fresh from its store.
        renderAll()
    }

    // ===================== 渲染（按孩子切换后整体重绘）=====================

    fun renderAll() {
        renderChildren()      // 孩子列表 + 当前孩子高亮
        renderBasic()         // 基础与引导
        renderStudy()         // 刷题与积分
        renderGeneral()       // 通用（广告/统计/语音/账号）
        renderAbout()
        AdSlots.bindAll(window.decorView)   // 刷新页面中的广告位
        renderLogout()
    }

    // ===================== 通用：分组行渲染 =====================

    private fun renderGroup(container: LinearLayout, rows: List<RowSpec>) {
        // Clearing first makes renderGroup idempotent, so repeated renderAll calls replace rows
        // instead of appending duplicates.
        container.removeAllViews()
        rows.forEachIndexed { i, spec ->
            if (i > 0) container.addView(makeDivider())

            val row = layoutInflater.inflate(R.layout.item_setting_row, container, false)
            row.findViewById<TextView>(R.id.tvRowTitle).text = spec.title

            val tvVal = row.findViewById<TextView>(R.id.tvRowValue)
            // A blank value or subtitle hides its view entirely (GONE), so that row collapses to
            // title-only height.
            if (spec.value.isBlank()) {
                tvVal.visibility = View.GONE
            } else {
                tvVal.visibility = View.VISIBLE
                tvVal.text = spec.value
            }

            val tvSub = row.findViewById<TextView>(R.id.tvRowSub)
            if (spec.sub.isBlank()) {
                tvSub.visibility = View.GONE
            } else {
                tvSub.visibility = View.VISIBLE
                tvSub.text = spec.sub
            }

            val ivArrow = row.findViewById<ImageView>(R.id.ivRowArrow)
            val sw = row.findViewById<SwitchMaterial>(R.id.swRow)

            // toggle 非空 = 开关类行；否则是普通行
            if (spec.toggle != null) {
                ivArrow.visibility = View.GONE
                sw.visibility = View.VISIBLE
                // The checked state is set before the listener is attached, so drawing the row
                // does not fire onToggle and does not write the same value back to Prefs.
                sw.isChecked = spec.toggle
                sw.setOnCheckedChangeListener { _, checked -> spec.onToggle?.invoke(checked) }
                // A tap anywhere on a switch row flips the switch, and that goes through the
                // checked-change listener, so onToggle runs exactly as if the switch itself had
                // been tapped.
                row.setOnClickListener { sw.isChecked = !sw.isChecked }
            } else {
                // The arrow flag is only read for non-switch rows, and a switch row always hides
                // its arrow whatever arrow says.
                ivArrow.visibility = if (spec.arrow) View.VISIBLE else View.GONE
                sw.visibility = View.GONE
                row.setOnClickListener { spec.onClick?.invoke() }
            }

            container.addView(row)
        }
    }

    /**
     * Makes a 1dp-high, full-width line inset by 16dp on both sides, converted through dp so the
     * sizes scale with screen density.
     */
    private fun makeDivider(): View {
        val v = View(this)
        v.setBackgroundColor(0xFFF1F3F7.toInt())
        val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(1))
        lp.marginStart = dp(16)
        lp.marginEnd = dp(16)
        v.layoutParams = lp
        return v
    }

    /**
     * Describes one settings row. A non-null toggle turns it into a switch row that uses onToggle
     * and ignores onClick and arrow. A null toggle gives a tap row that uses onClick, with an
     * optional arrow. Blank value or sub strings hide those text views.
     */
    private class RowSpec(
        val title: String,
        val value: String = "",
        val sub: String = "",
        val arrow: Boolean = true,
        val toggle: Boolean? = null,
        val onToggle: ((Boolean) -> Unit)? = null,
        val onClick: (() -> Unit)? = null
    )

    // ===================== 孩子（切孩子高亮）=====================

    private fun renderChildren() {
        /**
         * ensure returns the list to draw, and active supplies the id that picks the single
         * highlighted row. Comparison is by id, so two children with the same name still highlight
         * correctly.
         */
        val children = ChildStore.ensure(this)
        val activeId = ChildStore.active(this).id
        llChildren.removeAllViews()
        for (c in children) {
            val row = layoutInflater.inflate(R.layout.item_child_row, llChildren, false)

            // 圆形头像（用孩子专属色 + 姓名首字）
            val circle = row.findViewById<TextView>(R.id.tvChildAvatar)
            // take(1) returns an empty string for an empty name instead of throwing, so the avatar
            // simply shows no letter.
            circle.text = c.name.take(1)
            circle.background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(c.color)
            }

            row.findViewById<TextView>(R.id.tvChildName).text = c.name
            row.findViewById<TextView>(R.id.tvChildGrade).text =
                c.grade.ifBlank { getString(R.string.main_grade_all) }

            val isActive = c.id == activeId
            row.findViewById<TextView>(R.id.tvChildBadge).visibility =
                if (isActive) View.VISIBLE else View.GONE
            row.findViewById<ImageView>(R.id.ivChildCheck).visibility =
                if (isActive) View.VISIBLE else View.GONE

            row.setOnClickListener {
                // Tapping the current child opens its editor, while tapping another child makes it
                // active. That also needs a full re-render, because the basic group shows the
                // active child's grade.
                if (isActive) showChildDialog(c) else {
                    ChildStore.setActive(this, c.id)
                    renderAll()
                }
            }
            // Returning true consumes the long press, so the click listener above does not also
            // fire afterwards.
            row.setOnLongClickListener { showChildDialog(c); true }

            llChildren.addView(row)
        }
    }

    /** 新增（child=null）或编辑（child≠null）孩子 */
    private fun showChildDialog(child: Child?) {
        // With a null parent the layout is inflated without root layout params, and the dialog
        // supplies the container once setView attaches it.
        val v = layoutInflater.inflate(R.layout.dialog_child_edit, null)
        val etName = v.findViewById<EditText>(R.id.etChildName)
        val tvGrade = v.findViewById<TextView>(R.id.tvChildGradePick)

        // The starting grade comes from the edited child, or else from the global grade filter, or
        // else from a fixed default grade when that filter is blank. grade is a var because the
        // picker callback below replaces it.
        var grade = child?.grade
            ?: prefs.gradeFilter.ifBlank { "三年级上" }
        paintGrade(tvGrade, grade)

        etName.setText(child?.name ?: "")
        // Puts the cursor after any existing name so typing appends instead of inserting at the
        // start.
        etName.setSelection(etName.text.length)

        tvGrade.setOnClickListener {
            // The callback updates the captured grade variable, so a later Save uses the most
            // recently picked grade, not the one shown when the dialog opened.
            pickGrade(grade) { g ->
                grade = g
                paintGrade(tvGrade, g)
            }
        }

        val builder = AlertDialog.Builder(this)
            .setTitle(if (child == null) R.string.me_add_child else R.string.me_child_title)
            .setView(v)
            .setPositiveButton(R.string.me_child_save, null)
            .setNegativeButton(R.string.me_child_cancel, null)
        // The delete button exists only when editing, which is why getButton(BUTTON_NEUTRAL) is
        // read with a safe call below.
        if (child != null) builder.setNeutralButton(R.string.me_child_delete, null)
        val dialog = builder.create()

        dialog.setOnShowListener {
            // 不自动关闭：点“保存”校验通过后才 dismiss
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val name = etName.text.toString().trim()
                if (name.isEmpty()) {
                    toast(getString(R.string.me_child_name_empty))
                    return@setOnClickListener
                }
                if (child == null) {
                    // The new child's id is only known from add's return value, so setActive has
                    // to come after add.
                    val added = ChildStore.add(this, name, grade)
                    ChildStore.setActive(this, added.id)   // 新加的孩子直接成为当前
                } else {
                    // copy keeps every other field of the child, such as id and color, and
                    // replaces only name and grade.
                    ChildStore.save(this, child.copy(name = name, grade = grade))
                }
                dialog.dismiss()
                renderAll()
            }
            dialog.getButton(AlertDialog.BUTTON_NEUTRAL)?.setOnClickListener {
                if (child == null) return@setOnClickListener
                // When remove returns false, the dialog stays open and a message is shown instead
                // of the deletion toast.
                if (!ChildStore.remove(this, child.id)) {
                    toast(getString(R.string.me_child_keep_one))
                    return@setOnClickListener
                }
                toast(getString(R.string.me_child_deleted, child.name))
                dialog.dismiss()
                renderAll()
            }
        }
        dialog.show()
    }

    private fun paintGrade(tv: TextView, grade: String) {
        tv.text = grade.ifBlank { getString(R.string.main_grade_all) }
    }

    // ===================== 基础与引导（按孩子的等级 + 全局）=====================

    private fun renderBasic() {
        val child = ChildStore.active(this)
        // Only the grade row depends on the active child, while subjects, interval, PIN and the
        // guard rows read global state.
        renderGroup(findViewById(R.id.groupBasic), listOf(
            RowSpec(getString(R.string.me_row_grade),
                value = child.grade.ifBlank { getString(R.string.main_grade_all) },
                onClick = { chooseGrade() }),
            // 科目（全局）
            RowSpec(getString(R.string.me_row_subjects),
                value = subjectSummary(),
                onClick = { chooseSubjects() }),
            RowSpec(getString(R.string.me_row_interval),
                value = getString(R.string.me_interval_item, prefs.globalIntervalMinutes),
                onClick = { chooseInterval() }),
            RowSpec(getString(R.string.me_row_pin),
                value = if (ParentGuard.isSet(this)) getString(R.string.me_pin_set)
                        else getString(R.string.me_pin_unset),
                onClick = {
                    ParentPinUi.changePin(this@SettingsActivity) { renderAll() }
                }),
            // 软件防卸载
            RowSpec(getString(R.string.guard_row),
                value = GuardAdmin.tierLabel(this),
                sub = getString(R.string.guard_row_sub),
                onClick = {
                    // 开/关防卸载须先过家长 PIN
                    ParentPinUi.requireVerified(
                        this@SettingsActivity,
                        { showGuardDialog() },
                        { }
                    )
                })
        ))
    }

    /** 当前勾选的科目摘要文案 */
    private fun subjectSummary(): String {
        // The four flags are checked in a fixed order, so the summary always lists subjects in
        // that order, for example Chinese and English selected gives "语文 · 英语".
        val on = ArrayList<String>()
        if (prefs.enableChinese) on.add("语文")
        if (prefs.enableMath) on.add("数学")
        if (prefs.enableEnglish) on.add("英语")
        if (prefs.enableSpeak) on.add("朗读")
        return if (on.isEmpty()) "未选择" else on.joinToString(" · ")
    }

    private fun chooseSubjects() {
        val labels = arrayOf(
            getString(R.string.subject_chinese),
            getString(R.string.subject_math),
            getString(R.string.subject_english),
            getString(R.string.subject_speak)
        )
        // Index order must match labels: 0 Chinese, 1 math, 2 English, 3 speaking. The positive
        // handler writes sel back by the same indexes.
        val sel = booleanArrayOf(
            prefs.enableChinese, prefs.enableMath, prefs.enableEnglish, prefs.enableSpeak)
        AlertDialog.Builder(this)
            .setTitle(R.string.me_row_subjects)
            .setMultiChoiceItems(labels, sel) { _, which, checked -> sel[which] = checked }
            .setPositiveButton(R.string.parent_pin_confirm) { _, _ ->
                // 至少保留一科，否则锁屏时无题可出
                if (sel.none { it }) {
                    // When this check fails, no preference is written and the previous subject
                    // flags stay as they were.
                    toast("至少要留一科，否则锁屏会没有题可出")
                    return@setPositiveButton
                }
                prefs.enableChinese = sel[0]
                prefs.enableMath = sel[1]
                prefs.enableEnglish = sel[2]
                prefs.enableSpeak = sel[3]
                renderAll()
            }
            .setNegativeButton(R.string.me_child_cancel, null)
            .show()
    }

    private fun chooseInterval() {
        val opts = intArrayOf(5, 10, 15, 20, 30, 45, 60)
        val labels = opts.map { getString(R.string.me_interval_item, it) }.toTypedArray()
        // A stored interval that is not one of the options, say 25, preselects index 1 (10
        // minutes) in the list. It does not change the saved value unless the user picks an item.
        var idx = opts.indexOf(prefs.globalIntervalMinutes)
        if (idx < 0) idx = 1
        AlertDialog.Builder(this)
            .setTitle(R.string.me_row_interval)
            .setSingleChoiceItems(labels, idx) { d, which ->
                prefs.globalIntervalMinutes = opts[which]   // 全局间隔（不分孩子）
                // Choosing an item saves, closes and re-renders at once, with no separate confirm
                // button.
                d.dismiss()
                renderAll()
            }.show()
    }

    /** 当前激活孩子的学段. */
    private fun chooseGrade() {
        val child = ChildStore.active(this)
        // The child captured here is the one active when the picker opened, and the chosen grade
        // is saved onto a copy of it.
        pickGrade(child.grade) { chosen ->
            ChildStore.save(this, child.copy(grade = chosen))
            renderAll()
        }
    }

    /** 自选学段弹框 — 显示各学段题量。 */
    private fun pickGrade(current: String, onPick: (String) -> Unit) {
        val grades = QuestionRepo.availableGrades(this)
        val count = QuestionRepo.countByGrade(this)
        // items and values are filled in parallel, so the index chosen in the list maps straight
        // to a grade string. Index 0 is the "all grades" entry with an empty grade value.
        val items = ArrayList<String>().apply { add(getString(R.string.main_grade_all)) }
        val values = ArrayList<String>().apply { add("") }
        grades.forEach { g ->
            val label = g.ifBlank { getString(R.string.main_grade_all) }
            // A grade missing from the count map is shown as 0 questions rather than being left
            // out.
            val n = count[g] ?: 0
            items.add("$label（$n 题）")
            values.add(g)
        }
        // If current is not among the values, indexOf gives −1 and coerceAtLeast(0) preselects the
        // "all grades" entry. An empty current also lands on index 0.
        val checked = values.indexOf(current).coerceAtLeast(0)
        AlertDialog.Builder(this)
            .setTitle(R.string.me_child_grade_label)
            .setSingleChoiceItems(items.toTypedArray(), checked) { d, which ->
                onPick(values[which]); d.dismiss()
            }.show()
    }

    // ===================== 软件防卸载 =====================

    /**
     * 防卸载弹框：当前等级 + 说明；按钮随当前等级变化。
     */
    fun showGuardDialog() {
        // The tier number decides which buttons the dialog shows. Tier 2 offers release, tier 1
        // offers the advanced guide and deactivate, and every other value offers activate and the
        // advanced guide.
        val tier = GuardAdmin.tier(this)
        val cur = getString(R.string.guard_current, GuardAdmin.tierLabel(this))
        val intro = getString(R.string.guard_intro)
        val t1 = getString(R.string.guard_tier1)
        val t2 = getString(R.string.guard_tier2)
        val t3 = getString(R.string.guard_tier3)
        val limit = getString(R.string.guard_limit)
        // The message is the current tier label followed by the intro, the three tier descriptions
        // and the limits text, with blank lines between them.
        val msg = "$cur\n\n$intro\n\n$t1\n\n$t2\n\n$t3\n\n$limit"
        val b = AlertDialog.Builder(this)
            .setTitle(R.string.guard_row)
            .setMessage(msg)
            .setNegativeButton(R.string.guard_lost_ignore, null)
        when (tier) {
            2 -> b.setPositiveButton(R.string.guard_btn_release) { _, _ ->
                confirmReleaseOwner()
            }
            1 -> {
                b.setPositiveButton(R.string.guard_btn_advanced) { _, _ -> showOwnerHowTo() }
                b.setNeutralButton(R.string.guard_btn_off) { _, _ -> confirmDeactivate() }
            }
            else -> {
                b.setPositiveButton(R.string.guard_btn_on) { _, _ -> activateAdmin() }
                b.setNeutralButton(R.string.guard_btn_advanced) { _, _ -> showOwnerHowTo() }
            }
        }
        b.show()
    }

    /** 请求激活设备管理器；不支持或拉起失败时提示。 */
    private fun activateAdmin() {
        // Checked before requesting, so a device without the admin feature gets the failure toast
        // without any attempt to start activation.
        if (!GuardAdmin.hasAdminFeature(this)) {
            toast(getString(R.string.guard_on_fail))
            return
        }
        val started = GuardAdmin.requestActivate(this)
        if (started) toast(getString(R.string.guard_on_hint))
        else toast(getString(R.string.guard_on_fail))
    }

    private fun confirmDeactivate() {
        AlertDialog.Builder(this)
            .setTitle(R.string.guard_btn_off)
            .setMessage(R.string.guard_off_confirm)
            .setPositiveButton(R.string.guard_btn_off) { _, _ ->
                val ok = GuardAdmin.deactivate(this)
                // renderAll runs whether or not deactivation succeeded, so the guard row label
                // always shows the tier as it is now.
                toast(getString(if (ok) R.string.guard_off_done else R.string.guard_off_fail))
                renderAll()
            }
            .setNegativeButton(R.string.me_child_cancel, null)
            .show()
    }

    /** 指令引导：含指令 + 一键复制。 */
    private fun showOwnerHowTo() {
        // The same command string goes into the message and onto the clipboard, so what the user
        // copies matches what they read.
        val cmd = GuardAdmin.ownerCommand(this)
        val msg = getString(R.string.guard_owner_how, cmd)
        AlertDialog.Builder(this)
            .setTitle(R.string.guard_owner_title)
            .setMessage(msg)
            .setPositiveButton(R.string.guard_btn_copy) { _, _ -> copyToClipboard(cmd) }
            .setNegativeButton(R.string.guard_lost_ignore, null)
            .show()
    }

    /**
     * 释放专业版；失败时弹框给出可复制的移除指令。
     */
    private fun confirmReleaseOwner() {
        AlertDialog.Builder(this)
            .setTitle(R.string.guard_btn_release)
            .setMessage(R.string.guard_owner_confirm)
            .setPositiveButton(R.string.guard_btn_release) { _, _ ->
                val ok = GuardAdmin.releaseOwner(this)
                // On success the screen re-renders. On failure a second dialog offers the manual
                // removal command to copy, and only its dismiss button re-renders.
                if (ok) {
                    toast(getString(R.string.guard_owner_released))
                    renderAll()
                } else {
                    val cmd = GuardAdmin.ownerRemoveCommand(this)
                    AlertDialog.Builder(this)
                        .setTitle(R.string.guard_btn_release)
                        .setMessage(getString(R.string.guard_owner_release_fail, cmd))
                        .setPositiveButton(R.string.guard_btn_copy) { _, _ ->
                            copyToClipboard(cmd)
                        }
                        .setNegativeButton(R.string.guard_lost_ignore) { _, _ ->
                            // 选忽略也刷新一次
                            renderAll()
                        }
                        .show()
                }
            }
            .setNegativeButton(R.string.me_child_cancel, null)
            .show()
    }

    /** 复制到剪贴板并提示；拿不到剪贴板时直接 toast 原文 */
    private fun copyToClipboard(text: String) {
        try {
            // getSystemService can return null here. In that case, or if any call below throws,
            // the raw text is shown in a toast so the user can still read it.
            val cm = getSystemService(ClipboardManager::class.java)
            if (cm == null) {
                toast(text)
                return
            }
            cm.setPrimaryClip(
                ClipData.newPlainText("brightleaf", text)
            )
            toast(getString(R.string.guard_copied))
        } catch (e: Exception) {
            toast(text)
        }
    }

    // ===================== 刷题与积分 =====================

    private fun renderStudy() {
        // These rows mostly open other activities. Badge, point and bonus values are read when the
        // group renders, and the onResume re-render refreshes them after the user returns.
        renderGroup(findViewById(R.id.groupStudy), listOf(
            RowSpec(getString(R.string.me_row_packs),
                onClick = { startActivity(Intent(this, PackActivity::class.java)) }),
            RowSpec(getString(R.string.me_row_courses),
                onClick = { startActivity(Intent(this, CourseListActivity::class.java)) }),
            RowSpec(getString(R.string.me_row_badge),
                value = getString(R.string.me_badge_value,
                    BadgeCenter.unlockedCount(this), BadgeCenter.BADGES.size),
                onClick = { startActivity(Intent(this, BadgeActivity::class.java)) }),
            RowSpec(getString(R.string.me_row_point),
                value = getString(R.string.me_point_value, PointCenter.balance(this)),
                onClick = { startActivity(Intent(this, PointActivity::class.java)) }),
            // 答对奖励分钟规则
            RowSpec(getString(R.string.me_row_bonus),
                value = getString(R.string.main_bonus_rule_value,
                    prefs.bonusPerUnit, prefs.bonusUnitMinutes),
                onClick = { startActivity(Intent(this, BonusActivity::class.java)) }),
            // 应用时间管理（须过家长 PIN）
            RowSpec(getString(R.string.me_row_apps),
                onClick = {
                    ParentPinUi.require(this@SettingsActivity) {
                        // The app rules screen opens only from ParentPinUi.require's callback.
                        startActivity(Intent(this, AppRuleActivity::class.java))
                    }
                })
        ))
    }

    // ===================== 通用（广告 + 数据统计 + 语音识别 + 账号）=====================

    private fun renderGeneral() {
        renderGroup(findViewById(R.id.groupGeneral), listOf(
            // 广告开关（即时生效）
            RowSpec(getString(R.string.me_row_ads),
                sub = getString(R.string.me_row_ads_sub),
                toggle = prefs.adEnabled,
                onToggle = {
                    prefs.adEnabled = it
                    AdSlots.bindAll(window.decorView)   // 即时刷新广告位
                }),
            // 数据统计开关
            RowSpec(getString(R.string.me_row_stat),
                sub = getString(R.string.me_row_stat_sub),
                toggle = prefs.statEnabled,
                onToggle = {
                    prefs.statEnabled = it
                    if (it) DeviceStat.onEnabled(this) else {
                        // 关闭时清空待上报计数
                        prefs.statPendingLaunch = 0; prefs.statPendingAnswer = 0; prefs.statPendingRight = 0
                    }
                }),
            RowSpec(getString(R.string.me_row_engine),
                value = if (prefs.speechEngine == "xfyun")
                            getString(R.string.settings_engine_xfyun)
                        else getString(R.string.settings_engine_builtin),
                onClick = { chooseEngine() }),
            // 朗读阈值（全局）
            RowSpec(getString(R.string.me_row_threshold),
                value = "${(prefs.speakThreshold * 100).roundToInt()}%",
                onClick = { chooseThreshold() }),
            RowSpec(getString(R.string.me_row_account),
                value = if (prefs.token.isEmpty()) getString(R.string.me_account_none)
                        else prefs.nickname.ifBlank { "已登录" },
                onClick = { onAccountTap() })
        ))
    }

    private fun chooseEngine() {
        val labels = arrayOf(
            getString(R.string.settings_engine_builtin),
            getString(R.string.settings_engine_xfyun))
        // Index 1 stands for "xfyun" and index 0 for the built-in engine, and the click handler
        // maps back with the same rule.
        val checked = if (prefs.speechEngine == "xfyun") 1 else 0
        AlertDialog.Builder(this)
            .setTitle(R.string.me_row_engine)
            .setSingleChoiceItems(labels, checked) { d, which ->
                prefs.speechEngine = if (which == 1) "xfyun" else "builtin"
                d.dismiss()
                renderAll()
                // The app ID prompt opens only when "xfyun" has just been chosen and no ID is
                // stored, so switching back and forth does not ask again once an ID is saved.
                if (which == 1 && prefs.xfyunAppId.isEmpty()) askXfyunAppId()
            }.show()
    }

    private fun askXfyunAppId() {
        // The field is prefilled with the current ID and the cursor is placed at its end.
        val input = EditText(this).apply {
            hint = getString(R.string.settings_xfyun_appid)
            setText(prefs.xfyunAppId)
            setSelection(text.length)
            setSingleLine(true)
        }
        val box = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(22), dp(8), dp(22), dp(4))
            addView(input)
        }
        AlertDialog.Builder(this)
            .setTitle(R.string.settings_xfyun_appid)
            .setView(box)
            .setPositiveButton(R.string.me_child_save) { _, _ ->
                prefs.xfyunAppId = input.text.toString().trim()
                renderAll()
            }
            .setNegativeButton(R.string.me_child_cancel, null)
            .show()
    }

    private fun chooseThreshold() {
        val opts = doubleArrayOf(0.6, 0.72, 0.82, 0.9)
        val labels = arrayOf("宽松 60%", "标准 72%", "严格 82%", "很严 90%")
        // Matching uses a 0.01 tolerance instead of equality on doubles. A stored 0.725 still
        // selects "72%", while 0.75 matches nothing and falls back to index 1.
        var idx = opts.indexOfFirst { abs(it - prefs.speakThreshold) < 0.01 }
        if (idx < 0) idx = 1
        AlertDialog.Builder(this)
            .setTitle(R.string.me_row_threshold)
            .setSingleChoiceItems(labels, idx) { d, which ->
                prefs.speakThreshold = opts[which]
                d.dismiss()
                renderAll()
            }.show()
    }

    // ===================== 关于（条款/隐私/反馈/更新/关于）=====================

    private fun renderAbout() {
        // The terms and privacy rows build their address from ApiClient.webBase plus a fixed page
        // name.
        renderGroup(findViewById(R.id.groupAbout), listOf(
            RowSpec(getString(R.string.me_row_terms),
                onClick = { openUrl(ApiClient.webBase + "terms.html") }),
            RowSpec(getString(R.string.me_row_privacy),
                onClick = { openUrl(ApiClient.webBase + "privacy.html") }),
            // 反馈：拉起邮件客户端
            RowSpec(getString(R.string.me_row_feedback),
                onClick = { sendFeedback() }),
            // 检查更新：比对服务端版本号
            RowSpec(getString(R.string.me_row_update),
                onClick = { checkUpdate() }),
            // 清除缓存（cacheDir + externalCacheDir，算大小确认后清）
            RowSpec(getString(R.string.me_row_clear),
                value = cacheText(),
                onClick = { confirmClearCache() }),
            RowSpec(getString(R.string.me_row_about),
                value = "v${BuildConfig.VERSION_NAME}",
                onClick = { showAbout() })
        ))
    }

    /** 反馈 → 拉起系统邮件客户端（自动带版本/机型）。 */
    private fun sendFeedback() {
        val subject = getString(R.string.me_feedback_subject, BuildConfig.VERSION_NAME)
        // The body is filled with the device brand and model and the OS release, and the subject
        // carries the app version name.
        val body = getString(
            R.string.me_feedback_body,
            "${Build.BRAND} ${Build.MODEL}",
            Build.VERSION.RELEASE
        )
        // Any exception from building or starting the intent, for example when no app handles it,
        // is turned into the "no mail app" toast.
        try {
            val mail = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:hi@brightleaf.example"))
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, body)
            startActivity(mail)
        } catch (e: Exception) {
            toast(getString(R.string.me_no_mail))
        }
    }

    /** 检查更新 → 请求服务端版本信息，比对 versionCode。 */
    private fun checkUpdate() {
        toast(getString(R.string.me_checking))
        // The version request runs off the main thread. The result is passed back with
        // `runOnUiThread` because dialogs and toasts must be created on the UI thread, and is
        // dropped once the user has left the page.
        Thread {
            val resp = ApiClient.appVersion(this)
            runOnUiThread { if (!isFinishing && !isDestroyed) onVersionChecked(resp) }
        }.start()
    }

    private fun onVersionChecked(resp: JSONObject) {
        // Data is read only when code is 0. A non-zero code or a missing "data" object both lead
        // to the failure toast.
        val d = if (resp.optInt("code") == 0) resp.optJSONObject("data") else null
        if (d == null) { toast(getString(R.string.me_update_fail)); return }
        val remoteCode = d.optInt("version_code", 0)
        val remoteName = d.optString("version_name", "")
        // A remote version code not greater than VERSION_CODE counts as up to date. Only a strictly
        // larger code opens the update dialog, and a missing `version_code` reads as 0, so it also
        // counts as up to date.
        if (remoteCode <= BuildConfig.VERSION_CODE) {
            toast(getString(R.string.me_update_latest, BuildConfig.VERSION_NAME))
            return
        }
        // Missing fields become empty strings. A blank apk_url makes the update button just close
        // the dialog, and a blank changelog leaves the dialog without a message.
        val apk = d.optString("apk_url", "")
        val log = d.optString("changelog", "")
        val b = AlertDialog.Builder(this)
            .setTitle(getString(R.string.me_update_found, remoteName))
            .setPositiveButton(R.string.me_update_go) { _, _ ->
                if (apk.isNotBlank()) openUrl(apk)
            }
            .setNegativeButton(R.string.me_update_later, null)
        if (log.isNotBlank()) b.setMessage(log)
        b.show()
    }

    /**
     * Computes the size of both cache directories and formats it with fmtSize into the row's value
     * text.
     */
    private fun cacheText(): String = getString(R.string.me_clear_size, fmtSize(cacheSize()))

    /** 可清缓存总大小（cacheDir + externalCacheDir）。 */
    private fun cacheSize(): Long {
        var total = 0L
        // listOfNotNull drops externalCacheDir when it is null, so only the internal cache is
        // counted in that case.
        for (d in listOfNotNull(cacheDir, externalCacheDir)) total += dirSize(d)
        return total
    }

    /**
     * Adds up file lengths recursively. A missing directory, or listFiles returning null,
     * contributes 0 instead of failing.
     */
    private fun dirSize(dir: File): Long {
        if (!dir.exists()) return 0
        var s = 0L
        dir.listFiles()?.forEach { f ->
            s += if (f.isDirectory) dirSize(f) else f.length()
        }
        return s
    }

    /**
     * Uses binary units: 1,572,864 bytes gives "1.5 MB", 2,048 gives "2 KB" (whole KB, rounded
     * down by integer division), and 1,023 gives "1023 B".
     */
    private fun fmtSize(bytes: Long): String = when {
        bytes >= 1 shl 20 -> String.format("%.1f MB", bytes / 1048576.0)
        bytes >= 1 shl 10 -> String.format("%d KB", bytes / 1024)
        else -> "$bytes B"
    }

    private fun confirmClearCache() {
        AlertDialog.Builder(this)
            .setTitle(R.string.me_clear_title)
            .setMessage(getString(R.string.me_clear_confirm) + "\n\n" +
                        getString(R.string.me_clear_size, fmtSize(cacheSize())))
            .setPositiveButton(R.string.me_clear_btn) { _, _ -> doClearCache() }
            .setNegativeButton(R.string.me_child_cancel, null)
            .show()
    }

    /**
     * Deletes the contents of each cache directory but keeps the directories themselves. The freed
     * amount is then worked out from sizes measured before and after.
     */
    private fun doClearCache() {
        val before = cacheSize()
        for (d in listOfNotNull(cacheDir, externalCacheDir)) {
            d.listFiles()?.forEach { deleteQuietly(it) }
        }
        // The freed amount is clamped at zero in case the cache grew during deletion. For example,
        // 3 MB before and 1 MB after reports "2.0 MB", and no change reports the "nothing to
        // clear" text.
        val freed = (before - cacheSize()).coerceAtLeast(0)
        toast(if (freed <= 0) getString(R.string.me_clear_none)
              else getString(R.string.me_clear_done, fmtSize(freed)))
        renderAll()
    }

    /**
     * Children are deleted before their directory, since File.delete only removes empty
     * directories. An exception is swallowed, and doClearCache then continues with the next
     * top-level entry.
     */
    private fun deleteQuietly(f: File) {
        try { if (f.isDirectory) f.listFiles()?.forEach { deleteQuietly(it) }
              f.delete() } catch (e: Exception) { }
    }

    private fun showAbout() {
        val v = layoutInflater.inflate(R.layout.dialog_about, null)
        v.findViewById<TextView>(R.id.tvAboutVersion).text =
            getString(R.string.settings_version, BuildConfig.VERSION_NAME)
        v.findViewById<TextView>(R.id.tvAboutBody).text =
            getString(R.string.me_about_body, BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE)
        AlertDialog.Builder(this)
            .setView(v)
            .setPositiveButton(R.string.me_about_ok, null)
            .setNeutralButton(R.string.me_row_privacy) { _, _ ->
                openUrl(ApiClient.webBase + "privacy.html")
            }.show()
    }

    // ===================== 账号（登录 / 登出）=====================

    private fun renderLogout() {
        // The logout row does double duty. With no token it is a login entry, and with a token it
        // is a logout entry, with matching text, color and click action.
        val v = findViewById<View>(R.id.rowLogout)
        val tv = findViewById<TextView>(R.id.tvLogout)
        if (prefs.token.isEmpty()) {
            tv.setText(R.string.me_login_or_register)
            tv.setTextColor(getColor(R.color.primary))
            v.setOnClickListener { showLoginDialog() }
        } else {
            tv.setText(R.string.me_logout)
            tv.setTextColor(0xFFE5484D.toInt())
            v.setOnClickListener { confirmLogout() }
        }
    }

    private fun onAccountTap() {
        if (prefs.token.isEmpty()) showLoginDialog() else confirmLogout()
    }

    /**
     * Clearing token, userId and nickname together is what the other sections read as logged out,
     * since they check only whether the token is empty.
     */
    private fun confirmLogout() {
        AlertDialog.Builder(this)
            .setTitle(R.string.me_logout)
            .setMessage(R.string.me_logout_confirm)
            .setPositiveButton(R.string.me_logout) { _, _ ->
                prefs.token = ""
                prefs.userId = 0L
                prefs.nickname = ""
                toast(getString(R.string.me_logged_out))
                renderAll()
            }
            .setNegativeButton(R.string.me_child_cancel, null)
            .show()
    }

    private fun showLoginDialog() {
        val v = layoutInflater.inflate(R.layout.dialog_login, null)
        val etPhone = v.findViewById<EditText>(R.id.etPhone)
        val etCode = v.findViewById<EditText>(R.id.etCode)
        val btnSend = v.findViewById<Button>(R.id.btnSendCode)

        // As with the child dialog, the positive button gets a null listener so that failed
        // validation or a failed login can keep the dialog open.
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.settings_login)
            .setView(v)
            .setPositiveButton("登录", null)
            .setNegativeButton(R.string.me_child_cancel, null)
            .create()

        btnSend.setOnClickListener {
            val phone = etPhone.text.toString().trim()
            // Only the length is checked here: any 11-character input is sent to sendCode.
            if (phone.length != 11) { toast("手机号格式不对"); return@setOnClickListener }
            Thread {
                val resp = ApiClient.sendCode(this, phone)
                // The reply is posted back to the UI thread for the toast, and a non-zero code
                // shows the server's msg text.
                runOnUiThread {
                    toast(if (resp.optInt("code") == 0) "验证码已发送"
                          else "发送失败：" + resp.optString("msg"))
                }
            }.start()
        }

        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val phone = etPhone.text.toString().trim()
                val code = etCode.text.toString().trim()
                // The same 11-character phone check as sending the code, plus a non-empty code,
                // before any network call.
                if (phone.length != 11 || code.isEmpty()) {
                    toast("请填手机号和验证码"); return@setOnClickListener
                }
                Thread {
                    val resp = ApiClient.login(this, phone, code)
                    runOnUiThread {
                        // applyLogin both decides success and applies the reply. Only on success
                        // does the dialog close and the screen re-render into the logged-in state.
                        if (ApiClient.applyLogin(this, resp)) {
                            toast("登录成功")
                            dialog.dismiss()
                            renderAll()
                        } else {
                            toast("登录失败：" + resp.optString("msg"))
                        }
                    }
                }.start()
            }
        }
        dialog.show()
    }

    // ===================== 工具 =====================

    private fun openUrl(url: String) = AdSlots.open(this, url)

    private fun toast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

    /**
     * Converts dp to pixels by display density and truncates, with a floor of 1px so small values
     * never vanish. At density 0.75, dp(1) would give 0 but returns 1.
     */
    private fun dp(v: Int): Int = (v * resources.displayMetrics.density).toInt().coerceAtLeast(1)
}
