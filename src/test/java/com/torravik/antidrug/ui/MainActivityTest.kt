/*
 * Robolectric tests of the home screen. A first run goes to onboarding and finishes. Once
 * onboarded, it shows the greeting and the figures for bonus, course, points, badges and today's
 * answers, and refreshes them all on resume. Each card starts its screen, and the course card
 * resumes the latest unfinished course or falls back to the list.
 */
package com.torravik.antidrug.ui

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.torravik.antidrug.AppTest
import com.torravik.antidrug.core.AnswerRecorder
import com.torravik.antidrug.core.BadgeCenter
import com.torravik.antidrug.core.BonusCenter
import com.torravik.antidrug.core.ChildStore
import com.torravik.antidrug.core.CourseProgress
import com.torravik.antidrug.core.Prefs
import com.torravik.antidrug.databinding.ActivityMainBinding
import com.torravik.antidrug.model.Course
import com.torravik.antidrug.model.CourseCard
import com.torravik.antidrug.model.QType
import com.torravik.antidrug.repo.CourseRepo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : AppTest() {

    /**
     * A getter, so each use fetches the application from RuntimeEnvironment.
     */
    private val ctx get() = RuntimeEnvironment.getApplication()

    private fun home() = Robolectric.buildActivity(MainActivity::class.java).setup()
    /**
     * Binds to the content root each time it is called, so the fields are the views currently
     * shown.
     */
    private fun Activity.b() = ActivityMainBinding.bind(findViewById<ViewGroup>(android.R.id.content).getChildAt(0))

    /** Clicks [v] and returns the activity it started. */
    private fun Activity.clickOpens(v: View): android.content.Intent {
        v.performClick()
        ShadowLooper.idleMainLooper()
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun firstRunGoesToOnboardingAndFinishes() {
        val a = home().get()
        assertEquals(OnboardingActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
        assertTrue(a.isFinishing)
    }

    @Test
    fun homeShowsFiguresAndRefreshesOnResume() {
        Prefs.get(ctx).onboarded = true
        ChildStore.save(ctx, ChildStore.active(ctx).copy(name = "小明"))
        BonusCenter.grantCourseMinutes(ctx, 20)
        val c = home()
        val b = c.get().b()
        assertEquals("小明，你好！", b.tvGreeting.text.toString())
        assertEquals(View.VISIBLE, b.bannerNotReady.visibility)
        assertEquals("20 / 120", b.tvBonusValue.text.toString())
        // The 20 granted minutes appear both as 20 / 120 and as progress 20.
        assertEquals(20, b.pbBonus.progress)
        assertEquals("再答对 3 题可换 60 分钟", b.tvBonusHint.text.toString())
        assertEquals("挑一节课开始学习", b.tvCourseTitle.text.toString())
        assertEquals("0", b.tvPointBalance.text.toString())
        assertEquals("0 / ${BadgeCenter.BADGES.size}", b.tvBadgeCount.text.toString())
        assertEquals("今日答题 0 题，答对 0 题", b.tvRecordToday.text.toString())

        // 离开首页期间：答对一题、看了半节课、今日奖励封顶、孩子改名
        AnswerRecorder.record(ctx, QType.EN_WORD, true)
        // Four cards with saved position 2 give 2 / 4 = 50%, the expected 已学 50% and pbCourse 50.
        val course = Course("c1", "认识汉字", "", "语文", cards = List(4) { CourseCard("t$it", "b", "", "") })
        CourseRepo.saveCourse(ctx, course)
        CourseProgress.save(ctx, "c1", pos = 2)
        // 20 + 100 reaches the 120 shown as the day's total, so the hint changes to the full
        // message.
        BonusCenter.grantCourseMinutes(ctx, 100)
        ChildStore.save(ctx, ChildStore.active(ctx).copy(name = "小红"))
        // Taking the activity back through stop, restart and resume has to refresh every figure. b
        // is still usable because it wraps the same views.
        c.pause().stop().restart().start().resume()

        assertEquals("小红，你好！", b.tvGreeting.text.toString())
        assertEquals("120 / 120", b.tvBonusValue.text.toString())
        assertEquals("今日奖励时长已满", b.tvBonusHint.text.toString())
        assertEquals("认识汉字", b.tvCourseTitle.text.toString())
        assertEquals("已学 50%", b.tvCourseProgress.text.toString())
        assertEquals(50, b.pbCourse.progress)
        // One first right answer is 5 + 10 = 15 points, as in LearningRecordActivityTest.
        assertEquals("15", b.tvPointBalance.text.toString())
        assertEquals("1 / ${BadgeCenter.BADGES.size}", b.tvBadgeCount.text.toString())
        assertEquals("今日答题 1 题，答对 1 题", b.tvRecordToday.text.toString())
    }

    @Test
    fun eachCardOpensItsScreen() {
        Prefs.get(ctx).onboarded = true
        val a = home().get()
        val b = a.b()
        fun opens(v: View) = a.clickOpens(v).component!!.className
        assertEquals(ParentCenterActivity::class.java.name, opens(b.bannerNotReady))
        assertEquals(ParentCenterActivity::class.java.name, opens(b.btnParent))
        assertEquals(BonusActivity::class.java.name, opens(b.cardBonus))
        assertEquals(CourseListActivity::class.java.name, opens(b.cardCourse))
        assertEquals(PointActivity::class.java.name, opens(b.cardPoint))
        assertEquals(BadgeActivity::class.java.name, opens(b.cardBadge))
        assertEquals(LearningRecordActivity::class.java.name, opens(b.cardRecord))

        // 有最近一门课：课程卡直接续看这门课
        CourseRepo.saveCourse(ctx, Course("c2", "加减法", "", "数学"))
        // touch marks c2 as the latest course, so the course card opens the player for it instead
        // of the list.
        CourseProgress.touch(ctx, "c2")
        val i = a.clickOpens(b.cardCourse)
        assertEquals(CoursePlayerActivity::class.java.name, i.component!!.className)
        assertEquals("c2", i.getStringExtra("course_id"))
        // 学完了：回到课程列表
        CourseProgress.markDone(ctx, "c2")
        assertEquals(CourseListActivity::class.java.name, opens(b.cardCourse))
    }
}
