/*
 * Runs a quiz screen where correct answers earn bonus minutes. onCreate binds every view first,
 * because refreshStatus and loadQuestion both write to those lateinit views. The current field
 * links the steps: loadQuestion sets it, and onSubmit reads it and clears it before recording.
 * onSubmit then grades with Grader, logs the result through QuestionRepo and AnswerRecorder, and
 * on a correct answer asks BonusCenter for minutes. After the feedback, a delayed post loads the
 * next question, while refreshStatus redraws the daily figures from BonusCenter.state and the free
 * balance from Prefs.
 */
package com.torravik.antidrug.ui

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.torravik.antidrug.R
import com.torravik.antidrug.core.AnswerRecorder
import com.torravik.antidrug.core.BonusCenter
import com.torravik.antidrug.core.Prefs
import com.torravik.antidrug.judge.Grader
import com.torravik.antidrug.model.QType
import com.torravik.antidrug.model.Question
import com.torravik.antidrug.repo.QuestionRepo

/**
 * 练习赚时间（BonusActivity）。整屏专一：答题赚时间。
 * 答对时交由 BonusCenter 计入进度并发放分钟，每日封顶由 BonusCenter 管。
 */
class BonusActivity : AppCompatActivity() {

    /**
     * Used only to read the free-pool balance shown in tvBonusFree.
     */
    private lateinit var prefs: Prefs

    private lateinit var tvBonusToday: TextView
    private lateinit var pbBonus: ProgressBar
    private lateinit var tvBonusProgress: TextView
    private lateinit var tvBonusFree: TextView
    private lateinit var tvBonusType: TextView
    private lateinit var tvBonusPassage: TextView
    private lateinit var tvBonusPrompt: TextView
    private lateinit var tvBonusHint: TextView
    private lateinit var etBonusAnswer: EditText
    private lateinit var rgBonusOptions: RadioGroup
    private lateinit var tvBonusFeedback: TextView

    /**
     * Null while the pool is empty, and from grading until the next loadQuestion; while null,
     * onSubmit does nothing.
     */
    private var current: Question? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bonus)
        findViewById<View>(R.id.btnBonusBack).setOnClickListener { finish() }
        prefs = Prefs.get(this)

        tvBonusToday = findViewById(R.id.tvBonusToday)
        pbBonus = findViewById(R.id.pbBonus)
        tvBonusProgress = findViewById(R.id.tvBonusProgress)
        tvBonusFree = findViewById(R.id.tvBonusFree)
        tvBonusType = findViewById(R.id.tvBonusType)
        tvBonusPassage = findViewById(R.id.tvBonusPassage)
        tvBonusPrompt = findViewById(R.id.tvBonusPrompt)
        tvBonusHint = findViewById(R.id.tvBonusHint)
        etBonusAnswer = findViewById(R.id.etBonusAnswer)
        rgBonusOptions = findViewById(R.id.rgBonusOptions)
        tvBonusFeedback = findViewById(R.id.tvBonusFeedback)

        findViewById<Button>(R.id.btnBonusSubmit).setOnClickListener { onSubmit() }

        refreshStatus()
        loadQuestion()
    }

    override fun onResume() {
        super.onResume()
        // Only the status is redrawn on return, so figures match the current BonusCenter and Prefs
        // state; the question on screen is kept.
        refreshStatus()
    }

    /** 刷新今日进度条 + 距下一单位 + 免费池余额。 */
    private fun refreshStatus() {
        val s = BonusCenter.state(this)
        tvBonusToday.text = if (s.capUnlimited) getString(R.string.bonus_today_unlimited, s.earnedToday)
        else getString(R.string.bonus_today_value, s.earnedToday, s.dailyCap)
        // Unlimited or a cap of zero or less shows a full bar, which also avoids dividing by zero;
        // integer division truncates, e.g. earnedToday 7 and dailyCap 30 give 700 / 30 = 23.
        pbBonus.progress = if (s.capUnlimited || s.dailyCap <= 0) 100
        else ((s.earnedToday * 100) / s.dailyCap).coerceIn(0, 100)
        // The count to the next unit is perUnit minus progress, floored at 1, e.g. perUnit 3 and
        // progress 1 show 2.
        tvBonusProgress.text = if (!s.canEarn) getString(R.string.bonus_progress_full)
        else getString(R.string.bonus_progress, (s.perUnit - s.progress).coerceAtLeast(1), s.unitMinutes)
        val free = prefs.freeRemainMinutes()
        tvBonusFree.text = if (free > 0) getString(R.string.bonus_free_now, free) else getString(R.string.bonus_free_none)
    }

    /** 加载下一道题；题库为空时隐藏作答区。 */
    private fun loadQuestion() {
        val q = QuestionRepo.nextQuestion(this, maxLevel = 4)
        // A null question clears current, so onSubmit returns at once and nothing can be graded
        // against a stale question (onSubmit clears it too once a question is graded).
        if (q == null) {
            current = null
            tvBonusType.text = ""
            tvBonusPassage.visibility = View.GONE
            tvBonusPrompt.text = getString(R.string.quiz_no_pool)
            tvBonusHint.text = ""
            etBonusAnswer.visibility = View.GONE
            rgBonusOptions.visibility = View.GONE
            return
        }
        current = q
        tvBonusType.text = getString(R.string.quiz_type, q.subject)
        if (q.passage.isNotBlank()) {
            tvBonusPassage.text = q.passage
            tvBonusPassage.visibility = View.VISIBLE
        } else tvBonusPassage.visibility = View.GONE
        // Speak-type questions show speakTarget, or the prompt when it is blank, as text to type;
        // grading uses the same fallback, so the shown and expected text match.
        tvBonusPrompt.text = if (q.type.isSpeak)
            "把这句话打出来：\n" + q.speakTarget.ifBlank { q.prompt }
        else q.prompt
        tvBonusHint.text = q.hint
        // Hides the old feedback, empties the input and drops the last question's radio buttons so
        // no earlier choice carries over.
        tvBonusFeedback.visibility = View.GONE
        etBonusAnswer.setText("")
        rgBonusOptions.removeAllViews()
        // Exactly one input is visible: the radio group when options exist, otherwise the text
        // field.
        val hasOpts = q.options.isNotEmpty()
        rgBonusOptions.visibility = if (hasOpts) View.VISIBLE else View.GONE
        etBonusAnswer.visibility = if (hasOpts) View.GONE else View.VISIBLE
        if (hasOpts) {
            q.options.forEach { opt ->
                val rb = RadioButton(this).apply {
                    text = opt
                    textSize = 17f
                    setPadding(0, 14, 0, 14)
                }
                rgBonusOptions.addView(rb)
            }
        }
    }

    /** 提交 → 判分 → 入库 → 喂计时器（答对）→ 刷新。 */
    private fun onSubmit() {
        val q = current ?: return
        val userAns = if (q.options.isNotEmpty()) {
            val checkedId = rgBonusOptions.checkedRadioButtonId
            // With nothing picked, a hint is shown and current stays set, so the user can choose
            // and submit again.
            if (checkedId == View.NO_ID) return feedback(getString(R.string.quiz_pick_one), false)
            // RadioGroup gives added buttons generated ids, so the checked id resolves here; the
            // option's text is the answer passed to the grader.
            findViewById<RadioButton>(checkedId).text.toString()
        } else {
            etBonusAnswer.text.toString().trim()
        }
        // Blank or whitespace-only text is rejected before grading and current is kept.
        if (userAns.isEmpty()) return feedback(getString(R.string.quiz_input_empty), false)
        // Math and sentence-fix questions use their own judges against answerList; speak types are
        // matched against the displayed target; all other types use fill matching.
        val isCorrect = when {
            q.type == QType.MATH_APP -> Grader.judgeMath(userAns, q.answerList())
            q.type == QType.SENTENCE_FIX -> Grader.judgeSentenceFix(userAns, q.answerList())
            q.type.isSpeak -> Grader.judgeFill(userAns, listOf(q.speakTarget.ifBlank { q.prompt }))
            else -> Grader.judgeFill(userAns, q.answerList())
        }
        current = null   // 判过的题不再判，下一题由 loadQuestion 装入
        QuestionRepo.recordResult(this, q, isCorrect)
        // 记录得分与徽章，结果附在反馈文字后
        val rec = AnswerRecorder.record(this, q.type, isCorrect)
        val extra = buildString {
            if (rec.points > 0) append("　+").append(rec.points).append("分")
            if (rec.hasBadge) append("　🏅").append(rec.badgeText)
        }
        refreshStatus()

        if (!isCorrect) {
            feedback(getString(R.string.bonus_wrong) + extra, false)
            // Current is already null, so taps during the 700 ms wait do nothing until the next
            // question loads.
            tvBonusPrompt.postDelayed({ loadQuestion() }, 700)
            return
        }
        val result = BonusCenter.onCorrect(this)
        // Badges from bonusGranted are looked up only when minutes were actually granted.
        val newly = if (result.grantedMinutes > 0) AnswerRecorder.bonusGranted(this) else emptyList()
        val badgeLine = if (newly.isEmpty()) "" else newly.joinToString("　") { "🏅${it.emoji}${it.name}" }
        when {
            // When the daily limit capped the grant, the partial message is shown; a correct
            // answer that grants no minutes gets the plain correct message and no badge line.
            result.grantedMinutes > 0 && result.cappedByDailyLimit ->
                feedback(getString(R.string.bonus_granted_partial, result.grantedMinutes) + extra + badgeLine, true)
            result.grantedMinutes > 0 ->
                feedback(getString(R.string.bonus_granted, result.grantedMinutes) + extra + badgeLine, true)
            else ->
                feedback(getString(R.string.bonus_correct) + extra, true)
        }
        // Second refresh shows the progress and minutes changed by onCorrect; the wrong-answer
        // path returns before reaching it.
        refreshStatus()
        tvBonusPrompt.postDelayed({ loadQuestion() }, 900)
    }

    /**
     * Green marks success and red marks errors or wrong answers; loadQuestion hides this text
     * again.
     */
    private fun feedback(msg: String, ok: Boolean) {
        tvBonusFeedback.text = msg
        tvBonusFeedback.setTextColor(getColor(if (ok) R.color.green else R.color.red))
        tvBonusFeedback.visibility = View.VISIBLE
    }
}
