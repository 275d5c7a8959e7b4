/*
 * Robolectric test of the course list. It stores a two-card course with saved progress and checks
 * its row text and meta line, the continue label on its button, and that the button starts the
 * player with the course id.
 */
package com.torravik.antidrug.ui

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torravik.antidrug.AppTest
import com.torravik.antidrug.R
import com.torravik.antidrug.core.CourseProgress
import com.torravik.antidrug.model.Course
import com.torravik.antidrug.model.CourseCard
import com.torravik.antidrug.repo.CourseRepo
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class CourseListActivityTest : AppTest() {

    @Test
    fun showsStoredCourseWithProgressAndOpensPlayer() {
        val app = RuntimeEnvironment.getApplication()
        val cards = listOf(CourseCard("一", "毒品会伤害身体"), CourseCard("二", "陌生人给的饮料不要喝"))
        CourseRepo.saveCourse(app, Course("t_safe", "远离毒品", "认识毒品的危害", "安全", cards = cards, rewardMinutes = 30))
        // pos = 1 is stored, and the meta line shows it as 看到第 2 段, so the screen counts positions
        // from zero and shows them from one.
        CourseProgress.save(app, "t_safe", pos = 1)

        val a = Robolectric.buildActivity(CourseListActivity::class.java).setup().get()
        // Runs work posted to the main looper, so the list is filled before its rows are read.
        ShadowLooper.idleMainLooper()

        assertEquals(View.GONE, a.findViewById<View>(R.id.tvEmpty).visibility)
        val rv = a.findViewById<RecyclerView>(R.id.rvCourses)
        // The row is found by title because the list can hold other courses as well, and only rows
        // already laid out are RecyclerView children.
        val row = (0 until rv.childCount).map { rv.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvCourseTitle).text == "远离毒品" }
        assertEquals("认识毒品的危害", row.findViewById<TextView>(R.id.tvCourseSummary).text.toString())
        assertEquals("图文课 · 安全 · 约1分钟 · 奖励 30 分钟 · 看到第 2 段",
            row.findViewById<TextView>(R.id.tvCourseMeta).text.toString())
        val btn = row.findViewById<Button>(R.id.btnCourseStart)
        assertEquals("继续学习", btn.text.toString())

        btn.performClick()
        val next = shadowOf(a).nextStartedActivity
        assertEquals(CoursePlayerActivity::class.java.name, next.component!!.className)
        // The player gets the course through the course_id extra, the same key
        // CoursePlayerActivityTest uses to open it.
        assertEquals("t_safe", next.getStringExtra("course_id"))
    }
}
