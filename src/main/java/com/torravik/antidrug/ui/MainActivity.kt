/*
 * Launcher screen. On a first run, detected by the onboarded flag, it forwards to onboarding and
 * finishes before any view is built. Otherwise onCreate inflates the layout and wires each card
 * and button to its screen. onResume calls render every time the screen comes back, so the
 * greeting, the permission banner, bonus progress, last-course progress, point balance, badge
 * count and today's answers reflect changes made on other screens. The course card display and its
 * tap follow the same lookup of the last opened course.
 */
package com.torravik.antidrug.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.torravik.antidrug.R
import com.torravik.antidrug.core.BadgeCenter
import com.torravik.antidrug.core.BonusCenter
import com.torravik.antidrug.core.ChildStore
import com.torravik.antidrug.core.CourseProgress
import com.torravik.antidrug.core.LearningLog
import com.torravik.antidrug.core.PermChecker
import com.torravik.antidrug.core.PointCenter
import com.torravik.antidrug.core.Prefs
import com.torravik.antidrug.databinding.ActivityMainBinding
import com.torravik.antidrug.repo.CourseRepo

/**
 * 首页（启动入口）：首次使用先进引导；之后展示问候、权限提醒与
 * 奖励时长 / 课程 / 积分 / 徽章 / 学习记录五张卡片，数字在 onResume 刷新。
 */
class MainActivity : AppCompatActivity() {

    private lateinit var b: ActivityMainBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 首次启动：交给引导流程，引导结束后会重新打开首页
        if (!Prefs.get(this).onboarded) {
            startActivity(Intent(this, OnboardingActivity::class.java))
            finish()
            return
        }
        b = ActivityMainBinding.inflate(layoutInflater)
        setContentView(b.root)
        // Both the banner and the parent button lead to the parent center.
        b.bannerNotReady.setOnClickListener { open(ParentCenterActivity::class.java) }
        b.btnParent.setOnClickListener { open(ParentCenterActivity::class.java) }
        b.cardBonus.setOnClickListener { open(BonusActivity::class.java) }
        b.cardCourse.setOnClickListener { openCourse() }
        b.cardPoint.setOnClickListener { open(PointActivity::class.java) }
        b.cardBadge.setOnClickListener { open(BadgeActivity::class.java) }
        b.cardRecord.setOnClickListener { open(LearningRecordActivity::class.java) }
    }

    override fun onResume() {
        super.onResume()
        // The binding is unset when onCreate handed over to onboarding.
        if (::b.isInitialized) render()
    }

    private fun open(cls: Class<*>) = startActivity(Intent(this, cls))

    /** 有未学完的最近课程就续看，否则去课程列表 */
    private fun openCourse() {
        // A missing course or a finished one sends the user to the list. Otherwise the player
        // opens with the course id as the course_id extra.
        val c = CourseRepo.getCourse(this, CourseProgress.lastCourseId(this))
        if (c == null || CourseProgress.get(this, c.id).done) open(CourseListActivity::class.java)
        else startActivity(Intent(this, CoursePlayerActivity::class.java).putExtra("course_id", c.id))
    }

    private fun render() {
        val name = ChildStore.active(this).name
        b.tvGreeting.text =
            if (name.isBlank()) getString(R.string.home_greeting_anon) else getString(R.string.home_greeting, name)
        // The banner is hidden only while PermChecker.allReady is true; tapping it opens the
        // parent center.
        b.bannerNotReady.visibility = if (PermChecker.allReady(this)) View.GONE else View.VISIBLE

        // 今日已赚分钟 / 每日上限（上限 0 表示不限）
        val s = BonusCenter.state(this)
        b.pbBonus.max = s.dailyCap
        b.pbBonus.progress = s.earnedToday
        // With no cap only the earned figure is shown, otherwise earned over cap. For example, 20
        // earned with a cap of 60 reads "20 / 60".
        b.tvBonusValue.text = if (s.capUnlimited) "${s.earnedToday}" else "${s.earnedToday} / ${s.dailyCap}"
        // The hint shows perUnit minus progress as what remains before the next unitMinutes are
        // earned. For example, perUnit 5 and progress 3 show 2.
        b.tvBonusHint.text = if (s.canEarn) getString(R.string.home_bonus_need, s.perUnit - s.progress, s.unitMinutes)
            else getString(R.string.home_bonus_done)

        val c = CourseRepo.getCourse(this, CourseProgress.lastCourseId(this))
        if (c == null) {
            b.tvCourseTitle.setText(R.string.home_course_start)
            b.tvCourseProgress.text = ""
            b.pbCourse.progress = 0
        } else {
            val p = CourseProgress.get(this, c.id)
            // 视频课按已看秒数，图文课按卡片位置；完成即 100
            val pct = when {
                p.done -> 100
                c.durationSec > 0 -> p.sec * 100 / c.durationSec
                else -> p.pos * 100 / c.cards.size.coerceAtLeast(1)
            }.coerceAtMost(100)
            b.tvCourseTitle.text = c.title
            b.tvCourseProgress.text = getString(R.string.home_course_progress, pct)
            b.pbCourse.progress = pct
        }

        b.tvPointBalance.text = PointCenter.balance(this).toString()
        b.tvBadgeCount.text = getString(R.string.home_badge_count, BadgeCenter.unlockedCount(this), BadgeCenter.BADGES.size)
        val t = LearningLog.today(this)
        b.tvRecordToday.text = getString(R.string.home_record_today, t.answers, t.correct)
    }
}
