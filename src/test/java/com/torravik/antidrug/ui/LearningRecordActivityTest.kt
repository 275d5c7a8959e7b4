/*
 * Robolectric tests of the learning record screen. It reads view bindings built from the
 * activity's content root. One test records a right English answer and a wrong maths answer, then
 * checks the totals for today and the week, the rows newest first with their points, the best
 * streak and the balance, and that back finishes. The other checks the empty state.
 */
package com.torravik.antidrug.ui

import android.view.View
import android.widget.TextView
import com.torravik.antidrug.AppTest
import com.torravik.antidrug.core.AnswerRecorder
import com.torravik.antidrug.databinding.ActivityLearningRecordBinding
import com.torravik.antidrug.model.QType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class LearningRecordActivityTest : AppTest() {

    /**
     * Binds to the first child of android.R.id.content, which is the layout root the activity set,
     * so the fields are the ones on screen.
     */
    private fun open(): Pair<LearningRecordActivity, ActivityLearningRecordBinding> {
        val a = Robolectric.buildActivity(LearningRecordActivity::class.java).setup().get()
        return a to ActivityLearningRecordBinding.bind(a.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0))
    }

    @Test
    fun showsAnswersRecordedAndBackFinishes() {
        val ctx = RuntimeEnvironment.getApplication()
        AnswerRecorder.record(ctx, QType.EN_WORD, true)
        AnswerRecorder.record(ctx, QType.MATH_APP, false)
        val (a, b) = open()
        assertEquals("答题 2 题", b.tvTodayAnswers.text.toString())
        assertEquals("答对 1 题", b.tvTodayCorrect.text.toString())
        assertEquals("答题 2 题", b.tvWeekAnswers.text.toString())
        assertEquals("答对 1 题", b.tvWeekCorrect.text.toString())
        assertEquals(View.GONE, b.tvRecordEmpty.visibility)
        // 最新在前：错的数学题，再是对的英语题（首答 +5 与答对 +10）
        assertEquals(2, b.llRecords.childCount)
        val rows = (0 until 2).map { (b.llRecords.getChildAt(it) as TextView).text.toString() }
        // The wrong maths answer earns +2 points, and the right English answer earns 15, the
        // first-answer 5 plus the correct 10.
        assertTrue(rows[0], rows[0].contains("答题 · 数学  ✗ 错  +2"))
        assertTrue(rows[1], rows[1].contains("答题 · 英语  ✓ 对  +15"))
        // The balance of 17 is the sum of the two rows, 15 + 2. The best streak is 1, because the
        // wrong answer came after the only right one.
        assertEquals("最佳连对 1 题 · 积分余额 17", b.tvRecordExtra.text.toString())

        b.btnRecordBack.performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(a.isFinishing)
    }

    @Test
    fun emptyState() {
        val (_, b) = open()
        assertEquals(View.VISIBLE, b.tvRecordEmpty.visibility)
        assertEquals(0, b.llRecords.childCount)
        assertEquals("答题 0 题", b.tvTodayAnswers.text.toString())
        assertEquals("最佳连对 0 题 · 积分余额 0", b.tvRecordExtra.text.toString())
    }
}
