/*
 * Robolectric test of the badge wall after five correct answers. It checks the unlocked count in
 * the summary, an unlocked badge showing today's date at full opacity, a locked badge showing
 * progress toward its target at reduced opacity, and that a group title comes before the cells.
 */
package com.torravik.antidrug.ui

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.torravik.antidrug.AppTest
import com.torravik.antidrug.R
import com.torravik.antidrug.core.AnswerRecorder
import com.torravik.antidrug.core.BadgeCenter
import com.torravik.antidrug.model.QType
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class BadgeActivityTest : AppTest() {

    @Test
    fun wallShowsUnlockedDatesAndProgress() {
        val app = RuntimeEnvironment.getApplication()
        // 连对 5 题：点亮"启程"和"五连击"，"小有积累"到 5 / 50
        repeat(5) { AnswerRecorder.record(app, QType.MATH_APP, true) }
        val act = Robolectric.buildActivity(BadgeActivity::class.java).setup().get()
        assertEquals(act.getString(R.string.badge_summary, 2, BadgeCenter.BADGES.size),
            act.findViewById<TextView>(R.id.tvBadgeSummary).text.toString())
        val groups = act.findViewById<LinearLayout>(R.id.llBadgeGroups)
        // Searches only the direct children of llBadgeGroups. Group titles have no tvBadgeName, so
        // the safe call skips them, and first() throws if no cell has that name.
        fun cell(name: String): View = (0 until groups.childCount).map { groups.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.tvBadgeName)?.text == name }
        fun state(name: String) = cell(name).findViewById<TextView>(R.id.tvBadgeState).text.toString()
        fun alpha(name: String) = cell(name).findViewById<View>(R.id.cellBadge).alpha

        // The date is formatted as yyyy-MM-dd, the same text badge_got is expected to carry.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date())
        assertEquals(act.getString(R.string.badge_got, today), state("五连击"))
        assertEquals(1f, alpha("五连击"))
        assertEquals(act.getString(R.string.badge_progress, 5, 50), state("小有积累"))
        // A badge still locked is drawn at 0.45 alpha, against 1 for an unlocked one.
        assertEquals(0.45f, alpha("小有积累"))
        // 分组标题按 BADGES 的分组顺序排在各组前
        assertEquals(BadgeCenter.GROUP_PERSIST, (groups.getChildAt(0) as TextView).text)
    }
}
