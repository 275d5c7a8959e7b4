/*
 * Seeds PointCenter with one 10-point award and one finished course. It then opens the points
 * screen and checks the balance, today's total shown out of 300, the hidden sync row and the
 * history list with the newest entry first.
 */
package com.torravik.antidrug.ui

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.torravik.antidrug.AppTest
import com.torravik.antidrug.R
import com.torravik.antidrug.core.PointCenter
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PointActivityTest : AppTest() {

    @Test
    fun showsBalanceTodayAndHistoryFromPointCenter() {
        val app = RuntimeEnvironment.getApplication()
        PointCenter.award(app, 10, "答对一题")
        PointCenter.onCourseFinished(app)

        val a = Robolectric.buildActivity(PointActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()

        // 40 is the 10-point award plus 30 for the finished course, as the history rows below
        // show.
        assertEquals("40", a.findViewById<TextView>(R.id.tvPointBalance).text.toString())
        assertEquals("今日已得 40 / 300 分", a.findViewById<TextView>(R.id.tvPointToday).text.toString())
        assertEquals(View.GONE, a.findViewById<View>(R.id.rowPointSync).visibility)
        // 流水新的在前，行间有分隔线
        val history = a.findViewById<LinearLayout>(R.id.llPointHistory)
        // Three children are two entry rows with one divider between them, so the rows sit at
        // indexes 0 and 2.
        assertEquals(3, history.childCount)
        val rows = listOf(history.getChildAt(0), history.getChildAt(2)).map {
            it.findViewById<TextView>(R.id.tvEntryReason).text.toString() + " " +
                it.findViewById<TextView>(R.id.tvEntryDelta).text
        }
        assertEquals(listOf("学完一节课 +30", "答对一题 +10"), rows)
    }
}
