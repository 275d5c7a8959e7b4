/*
 * Runs a three-step first-run flow inside one activity: permissions, parent PIN, then uninstall
 * protection. render() rebuilds the header, dot indicator and the inflated step layout for the
 * current step index, wires that step's buttons, and ends by calling refreshCurrentStep() to paint
 * live status. onResume repaints the status again, so badges catch up after the user returns from
 * the system screens those buttons open. The primary button advances the step, while the last
 * step, skip and back all go through finishOnboarding(), which marks the user onboarded and opens
 * MainActivity.
 */
package com.torravik.antidrug.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.torravik.antidrug.App
import com.torravik.antidrug.R
import com.torravik.antidrug.core.GuardAdmin
import com.torravik.antidrug.core.ParentGuard
import com.torravik.antidrug.core.PermChecker
import com.torravik.antidrug.core.Prefs
import com.torravik.antidrug.core.RestrictedSettingsGuide

/**
 * 首次使用引导流程。
 * 三步：权限 → 家长 PIN → 防卸载。完成后标记 onboarded、进入 MainActivity。
 *
 * 每个步骤是一个 view_onboard_* 布局，流程只管切换内容与按钮。
 */
class OnboardingActivity : AppCompatActivity() {

    private val prefs by lazy { Prefs.get(this) }
    /**
     * Index from 0 to total - 1; the when blocks treat every value other than 0 and 1 as the final
     * step.
     */
    private var step = 0
    private val total = 3
    /**
     * Stays null until the first render(), so a refreshCurrentStep() before that returns without
     * doing anything.
     */
    private var stepView: View? = null   // 当前步骤的根 view，供 refreshCurrentStep 取子控件

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboarding)

        findViewById<Button>(R.id.btnObPrimary).setOnClickListener { onPrimary() }
        findViewById<TextView>(R.id.btnObSkip).setOnClickListener { finishOnboarding() }

        render()
    }

    override fun onResume() {
        super.onResume()
        // On first launch this repaints a second time right after render(). Its main job is
        // picking up permission or guard changes made in settings screens.
        refreshCurrentStep()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() { finishOnboarding() }

    // -------- 渲染当前步骤 --------

    private fun render() {
        // The step is shown 1-based, so on step 0 the string is formatted with 1 and 3.
        findViewById<TextView>(R.id.tvObStep).text = getString(R.string.onboard_step, step + 1, total)
        // The dot for the current step is filled and dots are joined by single spaces. For
        // example, step 1 gives "○ ● ○".
        findViewById<TextView>(R.id.tvObDots).text =
            (0 until total).joinToString("") { (if (it == step) "●" else "○") + (if (it < total - 1) " " else "") }

        val (title, sub) = when (step) {
            0 -> R.string.onboard_perm_title to R.string.onboard_perm_sub
            1 -> R.string.onboard_pin_title to R.string.onboard_pin_sub
            else -> R.string.onboard_done_title to R.string.onboard_done_sub
        }
        findViewById<TextView>(R.id.tvObTitle).setText(title)
        findViewById<TextView>(R.id.tvObSub).setText(sub)

        // 动态装入当前步骤的内容 view
        val container = findViewById<FrameLayout>(R.id.flObStep)
        // Clears the previous step's view so that step layouts do not stack inside the container.
        container.removeAllViews()
        val layoutRes = when (step) {
            0 -> R.layout.view_onboard_perm
            1 -> R.layout.view_onboard_pin
            else -> R.layout.view_onboard_done
        }
        // Inflates against the container so it gets the container's layout params, but
        // attachToRoot is false so addView below attaches it exactly once.
        val v = layoutInflater.inflate(layoutRes, container, false)
        container.addView(v)
        stepView = v

        // 各步骤的交互
        when (step) {
            0 -> {
                v.findViewById<View>(R.id.obRowAcc).setOnClickListener { App.requestAccessibility(this) }
                v.findViewById<View>(R.id.obRowOverlay).setOnClickListener { App.requestOverlayPermission(this) }
                v.findViewById<View>(R.id.obRowBattery).setOnClickListener { App.requestIgnoreBatteryOptimization(this) }
                // 受限设置引导
                v.findViewById<View>(R.id.obTvRestrictedHelp).setOnClickListener { RestrictedSettingsGuide.show(this) }
            }
            1 -> {
                v.findViewById<Button>(R.id.obBtnSetPin).setOnClickListener {
                    // The completion callback repaints the PIN badge as soon as the dialog
                    // finishes.
                    ParentPinUi.showSetDialog(this) { refreshCurrentStep() }
                }
            }
            else -> {
                v.findViewById<Button>(R.id.obBtnGuard).setOnClickListener {
                    // A false result from requestActivate makes this show a long failure toast.
                    if (!GuardAdmin.requestActivate(this)) {
                        Toast.makeText(this, R.string.guard_on_fail, Toast.LENGTH_LONG).show()
                    }
                }
            }
        }

        // Every step before the last shows "next", and the last step shows "enter" instead.
        findViewById<Button>(R.id.btnObPrimary).setText(if (step < total - 1) R.string.onboard_next else R.string.onboard_enter)
        refreshCurrentStep()
    }

    private fun onPrimary() {
        // Steps go 0 → 1 → 2, and pressing the button on step 2 ends onboarding.
        if (step < total - 1) { step++; render() } else finishOnboarding()
    }

    /** 按当前步骤刷新徽章/状态。 */
    fun refreshCurrentStep() {
        val v = stepView ?: return
        when (step) {
            0 -> {
                val acc = PermChecker.accessibilityEnabled(this)
                val ovl = PermChecker.overlayEnabled(this)
                val bat = PermChecker.batteryIgnored(this)
                paint(v.findViewById(R.id.obTvAcc), acc)
                paint(v.findViewById(R.id.obTvOverlay), ovl)
                paint(v.findViewById(R.id.obTvBattery), bat)
                // The "all done" note appears only when all three permission checks pass.
                v.findViewById<TextView>(R.id.obTvPermDone)
                    .visibility = if (acc && ovl && bat) View.VISIBLE else View.GONE
                // 受限设置引导：无障碍还没开 且 RestrictedSettingsGuide 适用时才显示
                val showRestricted = !acc && RestrictedSettingsGuide.applies()
                v.findViewById<View>(R.id.obTvRestrictedHelp).visibility =
                    if (showRestricted) View.VISIBLE else View.GONE
            }
            1 -> {
                val set = ParentGuard.isSet(this)
                v.findViewById<TextView>(R.id.obTvPinState).apply {
                    text = getString(if (set) R.string.onboard_pin_done else R.string.me_pin_unset)
                    setTextColor(getColor(if (set) R.color.green else R.color.red))
                }
            }
            else -> {
                v.findViewById<TextView>(R.id.obTvGuardState).text =
                    "防卸载保护：" + GuardAdmin.tierLabel(this)
            }
        }
    }

    /**
     * Each badge shows text, colour and background that all follow the same boolean, green for on
     * and red for off.
     */
    private fun paint(tv: TextView, ok: Boolean) {
        tv.text = if (ok) "已开启" else "未开启"
        tv.setTextColor(getColor(if (ok) R.color.green else R.color.red))
        tv.setBackgroundResource(if (ok) R.drawable.bg_state_on else R.drawable.bg_state_off)
    }

    private fun finishOnboarding() {
        // The flag is set whether or not the steps were completed, so skipping also keeps this
        // flow from showing again.
        prefs.onboarded = true
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
