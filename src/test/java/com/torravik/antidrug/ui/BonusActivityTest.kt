/*
 * Robolectric test of the bonus quiz screen. One question is left in the pool, and two right
 * answers earn 10 free minutes. It checks that a wrong answer leaves progress alone, that two
 * quick submits on one question count once, and that the second right answer grants the minutes
 * and updates the daily and free-time lines.
 */
package com.torravik.antidrug.ui

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.torravik.antidrug.AppTest
import com.torravik.antidrug.R
import com.torravik.antidrug.core.Prefs
import com.torravik.antidrug.model.QType
import com.torravik.antidrug.model.Question
import com.torravik.antidrug.model.QuestionPack
import com.torravik.antidrug.repo.QuestionDb
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class BonusActivityTest : AppTest() {

    @Test
    fun gradesAnswerAndGrantsMinutesWhenProgressFills() {
        val app = RuntimeEnvironment.getApplication()
        // 题池只剩测试题包里的一道题
        val q = Question(type = QType.POEM_FILL, subject = "语文", prompt = "床前明月光，疑是地上____", answer = "霜", hint = "秋天早上草上白白的")
        // Every existing pack is disabled before the test pack is saved enabled, so each new
        // question is q again and 霜 stays the right answer.
        QuestionDb(app).apply {
            listPacks().forEach { setPackEnabled(it.id, false) }
            savePack(QuestionPack("t_pack", "测试", questions = listOf(q), enabled = true), "local")
        }
        // bonusPerUnit = 2 and bonusUnitMinutes = 10 mean two right answers earn one 10 minute
        // unit, as the progress text shows.
        Prefs.get(app).apply { bonusPerUnit = 2; bonusUnitMinutes = 10 }

        val a = Robolectric.buildActivity(BonusActivity::class.java).setup().get()
        fun text(id: Int) = a.findViewById<TextView>(id).text.toString()
        // 提交后等过换题的延时；换题只藏起反馈，文字还在
        fun answer(s: String): String {
            a.findViewById<EditText>(R.id.etBonusAnswer).setText(s)
            a.findViewById<View>(R.id.btnBonusSubmit).performClick()
            // Idling the main looper for one second lets the delayed switch to the next question
            // run before the feedback is read.
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
            return text(R.id.tvBonusFeedback)
        }

        assertEquals("语文题", text(R.id.tvBonusType))
        assertEquals(q.prompt, text(R.id.tvBonusPrompt))
        assertEquals("再答对 2 题可得 10 分钟", text(R.id.tvBonusProgress))

        assertTrue(answer("雪").startsWith("答错了，换一题试试"))
        assertEquals("再答对 2 题可得 10 分钟", text(R.id.tvBonusProgress))

        // 换题前连点两次提交：同一题只判一次
        a.findViewById<EditText>(R.id.etBonusAnswer).setText("霜")
        // This first click is not waited on, so answer("霜") submits the same question a second
        // time. Progress still drops by one, from 2 to 1.
        a.findViewById<View>(R.id.btnBonusSubmit).performClick()
        assertTrue(answer("霜").startsWith("答对了！　"))
        assertEquals("再答对 1 题可得 10 分钟", text(R.id.tvBonusProgress))
        assertEquals(0, Prefs.get(app).freeRemainMinutes())

        // The second counted right answer completes the unit: 10 free minutes, and 10 of the 120
        // minutes shown for today.
        assertTrue(answer("霜").startsWith("答对了！获得 10 分钟自由时间"))
        assertEquals(10, Prefs.get(app).freeRemainMinutes())
        assertEquals("今日已赚 10 / 120 分钟", text(R.id.tvBonusToday))
        assertEquals("当前可自由使用 10 分钟", text(R.id.tvBonusFree))
    }
}
