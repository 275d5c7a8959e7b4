package com.torravik.antidrug.service

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.PixelFormat
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import com.torravik.antidrug.R
import com.torravik.antidrug.core.AnswerRecorder
import com.torravik.antidrug.core.BonusCenter
import com.torravik.antidrug.core.ParentGuard
import com.torravik.antidrug.core.Prefs
import com.torravik.antidrug.judge.Grader
import com.torravik.antidrug.model.QType
import com.torravik.antidrug.model.Question
import com.torravik.antidrug.repo.QuestionRepo
import com.torravik.antidrug.speech.BuiltinSpeechEngine
import com.torravik.antidrug.speech.SpeechEngine
import com.torravik.antidrug.speech.XfyunSpeechEngine
import java.util.Calendar

/**
 * 守护弹出的答题浮层（盖在 [pkg] 之上）：答对/错够次数/超时/家长解锁后放行。
 * [settingsGate] 为 true 时只显示家长面板，拦截系统设置：密码对则放行设置，取消则回桌面。
 * 关闭时回调 [onClose]（goHome = 取消进入系统设置）。
 */
class QuizOverlay(
    private val ctx: Context,
    private val pkg: String,
    private val settingsGate: Boolean,
    private val onClose: (goHome: Boolean) -> Unit,
) {
    private val prefs = Prefs.get(ctx)
    private val themed = ContextThemeWrapper(ctx, R.style.AppTheme)
    private val wm = ctx.getSystemService(WindowManager::class.java)
    private val handler = Handler(Looper.getMainLooper())
    private val view: View = LayoutInflater.from(themed).inflate(R.layout.overlay_quiz, null)

    private val svQuizBody: View = view.findViewById(R.id.svQuizBody)
    private val tvQuizType: TextView = view.findViewById(R.id.tvQuizType)
    private val tvQuizCounter: TextView = view.findViewById(R.id.tvQuizCounter)
    private val tvQuizNotice: TextView = view.findViewById(R.id.tvQuizNotice)
    private val tvQuizPassage: TextView = view.findViewById(R.id.tvQuizPassage)
    private val tvQuizPrompt: TextView = view.findViewById(R.id.tvQuizPrompt)
    private val tvQuizHint: TextView = view.findViewById(R.id.tvQuizHint)
    private val rgQuizOptions: RadioGroup = view.findViewById(R.id.rgQuizOptions)
    private val etQuizAnswer: EditText = view.findViewById(R.id.etQuizAnswer)
    private val btnQuizSpeak: Button = view.findViewById(R.id.btnQuizSpeak)
    private val btnQuizSubmit: Button = view.findViewById(R.id.btnQuizSubmit)
    private val btnQuizSkip: Button = view.findViewById(R.id.btnQuizSkip)
    private val btnQuizContinue: Button = view.findViewById(R.id.btnQuizContinue)
    private val tvQuizFeedback: TextView = view.findViewById(R.id.tvQuizFeedback)
    private val llParentPanel: View = view.findViewById(R.id.llParentPanel)
    private val tvParentTitle: TextView = view.findViewById(R.id.tvParentTitle)
    private val tvParentSub: TextView = view.findViewById(R.id.tvParentSub)
    private val llParentPin: LinearLayout = view.findViewById(R.id.llParentPin)
    private val tvParentPinDisplay: TextView = view.findViewById(R.id.tvParentPinDisplay)
    private val tvParentMsg: TextView = view.findViewById(R.id.tvParentMsg)
    private val llParentDuration: LinearLayout = view.findViewById(R.id.llParentDuration)
    private val btnParentOk: Button = view.findViewById(R.id.btnParentOk)

    /** 没有麦克风权限时朗读题改为打字 */
    private val hasMic = ContextCompat.checkSelfPermission(ctx, Manifest.permission.RECORD_AUDIO) ==
        PackageManager.PERMISSION_GRANTED
    /** 设置里选了讯飞且可用才用讯飞，否则用系统内置 */
    private val engine: SpeechEngine = XfyunSpeechEngine().takeIf {
        prefs.speechEngine == "xfyun" && it.isAvailable(ctx)
    } ?: BuiltinSpeechEngine()

    private var current: Question? = null
    private var wrongCount = 0
    private var listening = false
    private var afterFeedback: () -> Unit = {}
    private val pin = StringBuilder()

    init {
        btnQuizSubmit.setOnClickListener { submit() }
        btnQuizSkip.setOnClickListener { loadQuestion(avoidId = current?.id.orEmpty()) }
        btnQuizContinue.setOnClickListener { afterFeedback() }
        btnQuizSpeak.setOnClickListener { toggleSpeak() }
        view.findViewById<View>(R.id.btnParentUnlock).setOnClickListener { showParentPanel() }
        PIN_KEYS.forEachIndexed { digit, id ->
            view.findViewById<View>(id).setOnClickListener {
                if (pin.length < ParentGuard.MAX_LEN) pin.append(digit)
                showPin()
            }
        }
        view.findViewById<View>(R.id.btnPinDel).setOnClickListener {
            if (pin.isNotEmpty()) pin.deleteCharAt(pin.length - 1)
            showPin()
        }
        view.findViewById<View>(R.id.btnPinClear).setOnClickListener { pin.clear(); showPin() }
        btnParentOk.setOnClickListener { verifyPin() }
        view.findViewById<View>(R.id.btnParentCancel).setOnClickListener {
            if (settingsGate) close(goHome = true)
            else { llParentPanel.isVisible = false; svQuizBody.isVisible = true }
        }
        view.findViewById<View>(R.id.btnFree30).setOnClickListener { grant(30) }
        view.findViewById<View>(R.id.btnFree60).setOnClickListener { grant(60) }
        view.findViewById<View>(R.id.btnFree180).setOnClickListener { grant(180) }
        view.findViewById<View>(R.id.btnFreeTonight).setOnClickListener { grant(minutesToMidnight()) }
    }

    fun show() {
        val type = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        else @Suppress("DEPRECATION") WindowManager.LayoutParams.TYPE_PHONE
        wm.addView(view, WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
            type, 0, PixelFormat.TRANSLUCENT
        ))
        if (settingsGate) return showParentPanel()
        val timeout = prefs.lockTimeoutMinutes
        tvQuizNotice.text = ctx.getString(R.string.quiz_timeout_hint, timeout)
        handler.postDelayed({
            toast(ctx.getString(R.string.quiz_timeout_released))
            close(goHome = false)
        }, timeout * 60_000L)
        loadQuestion()
    }

    /** 移除浮层，不回调（服务停止时用） */
    fun dismiss() {
        handler.removeCallbacksAndMessages(null)
        engine.cancel()
        wm.removeView(view)
    }

    private fun close(goHome: Boolean) {
        dismiss()
        onClose(goHome)
    }

    // ---------- 答题 ----------

    /** 朗读题要读的文本：speakTarget，为空时用 passage */
    private fun target(q: Question) = q.speakTarget.ifBlank { q.passage }

    private fun loadQuestion(avoidId: String = "") {
        engine.cancel()
        listening = false
        val q = QuestionRepo.nextQuestion(ctx, pkg, avoidSpeak = !hasMic, avoidId = avoidId)
        if (q == null) {
            toast(ctx.getString(R.string.quiz_no_pool))
            return close(goHome = false)
        }
        current = q
        val byVoice = q.type.isSpeak && hasMic && engine.isAvailable(ctx)
        val fallback = when {
            !q.type.isSpeak || byVoice -> ""
            !hasMic -> ctx.getString(R.string.quiz_speak_fallback_nomic)
            else -> ctx.getString(R.string.quiz_speak_fallback_noasr)
        }
        tvQuizType.text = ctx.getString(R.string.quiz_type, q.subject)
        tvQuizCounter.text = ctx.getString(R.string.quiz_counter, todayCount())
        val passage = if (q.type.isSpeak) target(q) else q.passage
        tvQuizPassage.text = passage
        tvQuizPassage.isVisible = passage.isNotBlank()
        tvQuizPrompt.text = q.prompt
        tvQuizHint.text = listOf(q.hint, fallback).filter { it.isNotBlank() }.joinToString("\n")
        rgQuizOptions.removeAllViews()
        q.options.forEach { opt ->
            rgQuizOptions.addView(RadioButton(themed).apply { text = opt; textSize = 17f })
        }
        rgQuizOptions.isVisible = q.options.isNotEmpty()
        etQuizAnswer.setText("")
        etQuizAnswer.isVisible = q.options.isEmpty() && !byVoice
        btnQuizSpeak.setText(R.string.quiz_speak_btn)
        btnQuizSpeak.isVisible = byVoice
        btnQuizSubmit.isVisible = !byVoice
        btnQuizSkip.isVisible = true
        btnQuizContinue.isVisible = false
        tvQuizFeedback.isVisible = false
    }

    /** 与练习页同样判分；朗读题打字作答时按填空判 */
    private fun submit() {
        val q = current ?: return
        val ans = if (q.options.isNotEmpty()) {
            val checkedId = rgQuizOptions.checkedRadioButtonId
            if (checkedId == View.NO_ID) return feedback(ctx.getString(R.string.quiz_pick_one), false)
            view.findViewById<RadioButton>(checkedId).text.toString()
        } else etQuizAnswer.text.toString().trim()
        if (ans.isEmpty()) return feedback(ctx.getString(R.string.quiz_input_empty), false)
        val ok = when {
            q.type == QType.MATH_APP -> Grader.judgeMath(ans, q.answerList())
            q.type == QType.SENTENCE_FIX -> Grader.judgeSentenceFix(ans, q.answerList())
            q.type.isSpeak -> Grader.judgeFill(ans, listOf(target(q)))
            else -> Grader.judgeFill(ans, q.answerList())
        }
        graded(q, ok, ctx.getString(R.string.quiz_correct), ctx.getString(R.string.quiz_wrong))
    }

    private fun toggleSpeak() {
        if (listening) {
            // 再按一次：停止收音，结果随后回调
            listening = false
            btnQuizSpeak.setText(R.string.quiz_speak_btn)
            return engine.stop()
        }
        listening = true
        btnQuizSpeak.setText(R.string.quiz_listening)
        engine.start(ctx, true, object : SpeechEngine.Callback {
            override fun onResult(text: String) {
                listening = false
                btnQuizSpeak.setText(R.string.quiz_speak_btn)
                val q = current ?: return
                if (text.isBlank()) return feedback(ctx.getString(R.string.quiz_no_speech), false)
                val score = Grader.speakScore(text, target(q))
                val pct = (score * 100).toInt()
                graded(q, score >= prefs.speakThreshold,
                    ctx.getString(R.string.quiz_correct_sim, pct), ctx.getString(R.string.quiz_speech_low, pct) + "\n")
            }

            override fun onError(code: Int, msg: String) {
                listening = false
                btnQuizSpeak.setText(R.string.quiz_speak_btn)
                feedback(ctx.getString(R.string.quiz_speech_error, msg), false)
            }
        })
    }

    /** 记一题：入库、积分徽章、今日计数；答对放行，答错给答案后换题，错满 wrongEscapeAt 次放行 */
    private fun graded(q: Question, ok: Boolean, okMsg: String, wrongMsg: String) {
        QuestionRepo.recordResult(ctx, q, ok)
        val rec = AnswerRecorder.record(ctx, q.type, ok)
        val today = prefs.todayKey()
        if (prefs.todayDate != today) {
            prefs.todayDate = today
            prefs.todayQuizCount = 0
        }
        prefs.todayQuizCount += 1
        tvQuizCounter.text = ctx.getString(R.string.quiz_counter, prefs.todayQuizCount)
        val extra = buildString {
            if (rec.points > 0) append("　+").append(rec.points).append("分")
            if (rec.hasBadge) append("　🏅").append(rec.badgeText)
        }
        if (ok) {
            feedback(okMsg + extra, true)
            afterFeedback = { close(goHome = false) }
        } else {
            wrongCount++
            val solution = if (q.type.isSpeak) target(q) else q.answerList().joinToString(" / ")
            feedback(wrongMsg + ctx.getString(R.string.quiz_solution_prefix) + solution + extra, false)
            afterFeedback = { if (wrongCount >= prefs.wrongEscapeAt) close(goHome = false) else loadQuestion() }
        }
        btnQuizSubmit.isVisible = false
        btnQuizSpeak.isVisible = false
        btnQuizSkip.isVisible = false
        btnQuizContinue.isVisible = true
    }

    private fun todayCount() = if (prefs.todayDate == prefs.todayKey()) prefs.todayQuizCount else 0

    private fun feedback(msg: String, ok: Boolean) {
        tvQuizFeedback.text = msg
        tvQuizFeedback.setTextColor(ctx.getColor(if (ok) R.color.green else R.color.red))
        tvQuizFeedback.isVisible = true
    }

    // ---------- 家长面板 ----------

    private fun showParentPanel() {
        svQuizBody.isVisible = false
        llParentPanel.isVisible = true
        tvParentTitle.setText(if (settingsGate) R.string.guard_settings_blocked else R.string.parent_unlock_title)
        tvParentSub.setText(if (settingsGate) R.string.guard_pin_needed else R.string.parent_unlock_sub)
        tvParentMsg.text = ""
        // 每次都从密码键盘开始（上次验证通过后可能停在时长选择）
        llParentPin.isVisible = true
        btnParentOk.isVisible = true
        llParentDuration.isVisible = false
        pin.clear()
        showPin()
    }

    private fun showPin() {
        tvParentPinDisplay.text = "●".repeat(pin.length)
    }

    private fun verifyPin() {
        if (pin.isEmpty()) return tvParentMsg.setText(R.string.parent_pin_empty)
        val result = ParentGuard.verify(ctx, pin.toString())
        pin.clear()
        showPin()
        tvParentMsg.text = when (result) {
            is ParentGuard.VerifyResult.Ok -> {
                if (settingsGate) {
                    prefs.allowSystemSettings()
                    return close(goHome = false)
                }
                llParentPin.isVisible = false
                btnParentOk.isVisible = false
                llParentDuration.isVisible = true
                tvParentSub.setText(R.string.parent_choose_duration)
                ""
            }
            is ParentGuard.VerifyResult.Wrong -> ctx.getString(R.string.parent_pin_wrong, result.remain)
            is ParentGuard.VerifyResult.CoolingDown ->
                ctx.getString(R.string.parent_pin_cooldown, (result.remainMs / 1000).toInt())
            ParentGuard.VerifyResult.NotSet -> ctx.getString(R.string.parent_pin_not_set)
        }
    }

    private fun grant(minutes: Int) {
        BonusCenter.grantParentMinutes(ctx, minutes)
        toast(ctx.getString(R.string.parent_unlocked_for, minutes))
        close(goHome = false)
    }

    /** 到今晚 24 点还剩多少分钟（向上取整） */
    private fun minutesToMidnight(): Int {
        val midnight = Calendar.getInstance().apply {
            add(Calendar.DAY_OF_YEAR, 1)
            set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
        }
        return ((midnight.timeInMillis - System.currentTimeMillis() + 59_999) / 60_000).toInt()
    }

    private fun toast(msg: String) = Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show()

    private companion object {
        val PIN_KEYS = intArrayOf(
            R.id.btnPin0, R.id.btnPin1, R.id.btnPin2, R.id.btnPin3, R.id.btnPin4,
            R.id.btnPin5, R.id.btnPin6, R.id.btnPin7, R.id.btnPin8, R.id.btnPin9,
        )
    }
}
