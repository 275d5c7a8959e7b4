/*
 * Shows a learning summary built once in onCreate. It lists today's and this week's answer and
 * correct counts from LearningLog and one text row per recent log entry. A closing line gives the
 * best streak from BadgeCenter and the point balance from PointCenter. Each entry is either a
 * course or a question, and question entries store a question-type name that is mapped back to its
 * subject for display. Nothing updates while the screen stays open.
 */
package com.torravik.antidrug.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.torravik.antidrug.R
import com.torravik.antidrug.core.BadgeCenter
import com.torravik.antidrug.core.LearningLog
import com.torravik.antidrug.core.PointCenter
import com.torravik.antidrug.databinding.ActivityLearningRecordBinding
import com.torravik.antidrug.model.QType
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 学习记录：今日 / 本周的答题与答对数，最近的记录流水，以及最佳连对和积分余额。
 */
class LearningRecordActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val b = ActivityLearningRecordBinding.inflate(layoutInflater)
        setContentView(b.root)
        b.btnRecordBack.setOnClickListener { finish() }

        val today = LearningLog.today(this)
        val week = LearningLog.week(this)
        b.tvTodayAnswers.text = getString(R.string.record_answers, today.answers)
        b.tvTodayCorrect.text = getString(R.string.record_correct, today.correct)
        b.tvWeekAnswers.text = getString(R.string.record_answers, week.answers)
        b.tvWeekCorrect.text = getString(R.string.record_correct, week.correct)

        val list = LearningLog.recent(this)
        // The empty hint shows only when there are no recent entries; the loop below then adds no
        // rows.
        b.tvRecordEmpty.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        val fmt = SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
        for (e in list) {
            // 一行一条：时间 类别·内容 对错 积分
            b.llRecords.addView(TextView(this).apply {
                val kind = if (e.kind == "course") "课程" else "答题"
                // 答题记录存的是题型名，显示该题型的科目
                val detail = if (e.kind == "course") e.detail
                    else QType.values().firstOrNull { it.name == e.detail }?.subject ?: e.detail
                text = "${fmt.format(Date(e.time))}  $kind · $detail  ${if (e.correct) "✓ 对" else "✗ 错"}  +${e.points}"
                setTextColor(getColor(if (e.correct) R.color.green else R.color.red))
                // These padding values are raw pixels, not dp.
                setPadding(0, 12, 0, 12)
            })
        }

        b.tvRecordExtra.text = getString(R.string.record_streak, BadgeCenter.stats(this).streakBest) +
            " · " + getString(R.string.record_points, PointCenter.balance(this))
    }
}
