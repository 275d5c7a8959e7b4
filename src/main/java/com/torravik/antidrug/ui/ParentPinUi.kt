/*
 * Shows the parent-PIN dialogs and hands every decision about the PIN to ParentGuard: whether one
 * is set, whether input matches, format checks, saving and clearing. Entry points (require,
 * requireVerified, changePin, confirmClear) first ask ParentGuard.isSet and then open either the
 * verify dialog or the set dialog. Callers get the outcome only through the callbacks they pass
 * in. Both dialogs keep their positive button open on failure by binding its click handler after
 * show.
 */
package com.torravik.antidrug.ui

import android.app.Activity
import android.text.InputType
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.torravik.antidrug.R
import com.torravik.antidrug.core.ParentGuard

/**
 * 家长验证的 UI 外壳：只管弹框。真正的"密码对不对、几次放行"全在 [ParentGuard]。
 *
 * 三个动作各有用途：
 * - [require]      进设置页**之前**：还没密码 → 询问初次设置（用户可拒绝直接进）；已有密码 → 要求验证。
 * - [showSetDialog] 初次设置 / 修改密码（两次输入确认）。
 * - [changePin]    修改密码前的入口：已有密码先验证旧的再给新的，没有就直接给新的。
 */
object ParentPinUi {

    // ---------- 进设置页 / 敏感操作前的门禁 ----------

    fun require(activity: Activity, onPass: () -> Unit) {
        // With no PIN yet, both buttons of this prompt end in onPass, so the user can never be
        // kept out here; the Boolean from showSetDialog is ignored.
        if (!ParentGuard.isSet(activity)) {
            AlertDialog.Builder(activity)
                .setTitle(R.string.pin_set_title)
                .setMessage(
                    "还没设置家长密码。\n\n设置后，进入设置页、解除锁屏都需要密码，" +
                        "孩子就没法自己关掉守护了。\n\n现在去设置吗？"
                )
                .setPositiveButton("去设置") { _, _ ->
                    // 设置完成或取消都放行
                    showSetDialog(activity) { onPass() }
                }
                .setNegativeButton("直接进入") { _, _ -> onPass() }
                .show()
            return
        }
        // No onCancel is passed, so cancelling verification just closes the dialog and onPass
        // never runs.
        showVerifyDialog(activity, onPass)
    }

    /** 只做验证，通过回调；取消或冷却中不通过。 */
    fun showVerifyDialog(activity: Activity, onPass: () -> Unit, onCancel: (() -> Unit)? = null) {
        val edit = pinEdit(activity)
        val dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.pin_verify_title)
            .setView(wrapIn(activity, edit))
            .setPositiveButton(R.string.parent_pin_confirm, null)  // 手动绑定，好在失败时不关弹框
            .setNegativeButton("取消") { _, _ -> onCancel?.invoke() }
            .create()

        // The positive button exists only once the dialog is shown, so its handler can only be
        // replaced inside this listener.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val input = edit.text.toString().trim()
                // NotSet is treated like a correct PIN, so a PIN cleared elsewhere while the
                // dialog is open still lets the user through.
                when (val result = ParentGuard.verify(activity, input)) {
                    is ParentGuard.VerifyResult.Ok,
                    is ParentGuard.VerifyResult.NotSet -> {
                        dialog.dismiss()
                        onPass()
                    }
                    is ParentGuard.VerifyResult.Wrong -> {
                        // The dialog stays open; the field is emptied and the error shows the
                        // remaining tries that ParentGuard reports.
                        edit.setText("")
                        edit.error = activity.getString(R.string.parent_pin_wrong, result.remain)
                    }
                    is ParentGuard.VerifyResult.CoolingDown -> {
                        // Milliseconds are truncated to whole seconds, e.g. remainMs 4500 shows as
                        // 4 seconds and 900 shows as 0.
                        val sec = (result.remainMs / 1000).toInt()
                        edit.error = activity.getString(R.string.parent_pin_cooldown, sec)
                    }
                }
            }
        }
        // Back or an outside tap reaches the caller as onCancel, the same as the negative button.
        dialog.setOnCancelListener { onCancel?.invoke() }
        dialog.show()
    }

    /**
     * "验证一次"式门禁：没设密码直接放行；设了就必须输对。
     */
    fun requireVerified(activity: Activity, onPass: () -> Unit, onCancel: () -> Unit) {
        // Unlike require, no setup prompt is offered; a missing PIN passes straight through.
        if (!ParentGuard.isSet(activity)) {
            onPass()
            return
        }
        showVerifyDialog(activity, onPass, onCancel)
    }

    // ---------- 初次设置 / 修改密码 ----------

    /** [onDone] 密码保存成功为 true，取消/不设为 false。 */
    fun showSetDialog(activity: Activity, onDone: (Boolean) -> Unit) {
        val first = pinEdit(activity).apply { hint = activity.getString(R.string.pin_set_new) }
        val again = pinEdit(activity).apply {
            hint = activity.getString(R.string.pin_set_again)
            setPadding(0, dp(activity, 8), 0, 0)
        }
        // Both fields are stacked vertically with the same side padding that wrapIn uses for the
        // verify dialog.
        val box = LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(activity, 20), dp(activity, 8), dp(activity, 20), 0)
            addView(first)
            addView(again)
        }
        val dialog = AlertDialog.Builder(activity)
            .setTitle(R.string.pin_set_title)
            .setMessage(R.string.pin_set_hint)
            .setView(box)
            .setPositiveButton(R.string.pin_set_ok, null)
            .setNegativeButton("取消") { _, _ -> onDone(false) }
            .create()

        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                val pin = first.text.toString().trim()
                val pinAgain = again.text.toString().trim()
                // Checks run in order: format first, then match. A failure only sets an error on
                // the offending field, so the dialog stays open for another try.
                when {
                    !ParentGuard.isValidFormat(pin) -> first.error = activity.getString(R.string.pin_set_bad)
                    pin != pinAgain -> again.error = activity.getString(R.string.pin_set_mismatch)
                    else -> {
                        // If ParentGuard refuses to save, the result is reported as a bad format
                        // and onDone is not called.
                        if (ParentGuard.set(activity, pin)) {
                            Toast.makeText(activity, R.string.pin_set_ok, Toast.LENGTH_SHORT).show()
                            dialog.dismiss()
                            onDone(true)
                        } else {
                            first.error = activity.getString(R.string.pin_set_bad)
                        }
                    }
                }
            }
        }
        // Back or an outside tap counts as cancel, as the negative button does.
        dialog.setOnCancelListener { onDone(false) }
        dialog.show()
    }

    /** 修改密码：有旧密码先验证，验证过（或原本没有）再给新密码。 */
    fun changePin(activity: Activity, onDone: (Boolean) -> Unit) {
        if (!ParentGuard.isSet(activity)) {
            showSetDialog(activity, onDone)
            return
        }
        // The old PIN must pass before the set dialog appears. Cancelling verification reports
        // false, and the set dialog reports its own result through onDone.
        showVerifyDialog(activity, { showSetDialog(activity, onDone) }, { onDone(false) })
    }

    /** 清除密码。需要先验证当前密码。 */
    fun confirmClear(activity: Activity, onCleared: () -> Unit) {
        // Without a PIN there is nothing to clear, so only a toast shows and onCleared is not
        // called.
        if (!ParentGuard.isSet(activity)) {
            Toast.makeText(activity, "还没有设置密码", Toast.LENGTH_SHORT).show()
            return
        }
        // Clearing happens only after verification passes; cancelling leaves the PIN in place and
        // skips onCleared.
        showVerifyDialog(activity, {
            ParentGuard.clear(activity)
            Toast.makeText(activity, R.string.pin_set_cleared, Toast.LENGTH_SHORT).show()
            onCleared()
        })
    }

    // ---------- 小工具 ----------

    private fun pinEdit(activity: Activity) = EditText(activity).apply {
        // 显示成圆点
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        // The Done key closes the keyboard; the PIN is still submitted only through the positive
        // button.
        imeOptions = EditorInfo.IME_ACTION_DONE
        maxLines = 1
        textSize = 18f
    }

    private fun wrapIn(activity: Activity, v: View): LinearLayout = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(dp(activity, 20), dp(activity, 8), dp(activity, 20), 0)
        addView(v)
    }

    /**
     * Converts dp to pixels and truncates, e.g. 20 dp at density 2.75 gives 55 px, and 8 dp at 1.5
     * gives 12.
     */
    private fun dp(activity: Activity, v: Int): Int =
        (v * activity.resources.displayMetrics.density).toInt()
}
