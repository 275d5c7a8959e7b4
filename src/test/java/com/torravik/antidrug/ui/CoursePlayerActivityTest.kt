/*
 * Robolectric test of the course player. It steps through the two cards, checks the page titles
 * and the button states, and then reaches the check question. An empty answer and a wrong answer
 * (which shows its hint) grant nothing. The right answer finishes the activity, grants the 20
 * reward minutes, and marks the course finished in both CourseRepo and CourseProgress.
 */
package com.torravik.antidrug.ui

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.torravik.antidrug.AppTest
import com.torravik.antidrug.R
import com.torravik.antidrug.core.CourseProgress
import com.torravik.antidrug.core.Prefs
import com.torravik.antidrug.model.Course
import com.torravik.antidrug.model.CourseCard
import com.torravik.antidrug.model.QType
import com.torravik.antidrug.model.Question
import com.torravik.antidrug.repo.CourseRepo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class CoursePlayerActivityTest : AppTest() {

    @Test
    fun walksCardsThenChecksAnswerAndGrantsReward() {
        val app = RuntimeEnvironment.getApplication()
        val check = Question(type = QType.POEM_FILL, subject = "安全", prompt = "遇到陌生人给的饮料，应该____",
            answer = "拒绝", hint = "提示：不能喝")
        val cards = listOf(CourseCard("一", "毒品会伤害身体"), CourseCard("二", "陌生人给的饮料不要喝"))
        CourseRepo.saveCourse(app, Course("t_safe", "远离毒品", "", "安全", cards = cards, checkQuestion = check, rewardMinutes = 20))

        // The course is chosen by the course_id extra, so it must already be saved before the
        // activity starts.
        val a = Robolectric.buildActivity(CoursePlayerActivity::class.java,
            Intent(app, CoursePlayerActivity::class.java).putExtra("course_id", "t_safe")).setup().get()
        fun text(id: Int) = a.findViewById<TextView>(id).text.toString()
        // Each click waits for the main looper, so screen changes are done before the next
        // assertion.
        fun click(id: Int) { a.findViewById<View>(id).performClick(); ShadowLooper.idleMainLooper() }

        assertEquals("远离毒品（1/2）", text(R.id.tvCardTitle))
        assertEquals("毒品会伤害身体", text(R.id.tvCardBody))
        assertEquals(View.GONE, a.findViewById<View>(R.id.btnPrev).visibility)
        click(R.id.btnNext)
        assertEquals("远离毒品（2/2）", text(R.id.tvCardTitle))
        // On the last card the next button changes its label and leads to the check question
        // instead of another card.
        assertEquals("学完了，去检测", text(R.id.btnNext))
        click(R.id.btnNext)
        assertEquals("通关小测验", text(R.id.tvCardTitle))
        assertEquals(check.prompt, text(R.id.tvCardBody))
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.llCheck).visibility)
        // On the check screen, next is hidden and answers go through btnSubmit.
        assertEquals(View.GONE, a.findViewById<View>(R.id.btnNext).visibility)

        click(R.id.btnSubmit)
        assertEquals("请先输入答案", text(R.id.tvCheckFeedback))
        a.findViewById<EditText>(R.id.etCheckAnswer).setText("喝掉")
        click(R.id.btnSubmit)
        // A wrong answer shows the question's hint under the message and grants no minutes.
        assertEquals("答错了，再想想～\n提示：不能喝", text(R.id.tvCheckFeedback))
        assertEquals(0, Prefs.get(app).freeRemainMinutes())

        a.findViewById<EditText>(R.id.etCheckAnswer).setText("拒绝")
        click(R.id.btnSubmit)
        assertTrue(a.isFinishing)
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("恭喜通关！获得 20 分钟自由时间"))
        assertEquals(20, Prefs.get(app).freeRemainMinutes())
        assertTrue(CourseRepo.isFinished(app, "t_safe"))
        assertTrue(CourseProgress.get(app, "t_safe").done)
    }
}
