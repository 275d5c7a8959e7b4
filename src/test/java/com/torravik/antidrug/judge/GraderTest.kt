package com.torravik.antidrug.judge

import com.torravik.antidrug.AppTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GraderTest : AppTest() {

    @Test
    fun fillIgnoresCaseWidthSpacesAndPunctuationAndTakesAnyAnswer() {
        assertTrue(Grader.judgeFill(" Ａpple。", listOf("pear", "apple")))
        assertTrue(Grader.judgeFill("nice to meet you", listOf("Nice to meet you.")))
        assertFalse(Grader.judgeFill("apples", listOf("apple")))
        assertFalse(Grader.judgeFill("", listOf("apple")))
        assertFalse(Grader.judgeFill("，。", listOf("apple")))
    }

    @Test
    fun mathComparesTheNumberWithUnits() {
        assertTrue(Grader.judgeMath("9个。", listOf("9")))
        assertTrue(Grader.judgeMath("答：３２厘米", listOf("32厘米")))
        assertTrue(Grader.judgeMath("0.750", listOf("0.75")))
        assertTrue(Grader.judgeMath("24", listOf("20", "24")))
        assertFalse(Grader.judgeMath("8个", listOf("9")))
        assertFalse(Grader.judgeMath("九个", listOf("9")))
        assertFalse(Grader.judgeMath("", listOf("9")))
    }

    @Test
    fun sentenceFixIgnoresPunctuationAndSpaces() {
        val answers = listOf("我们的教室打扫得很干净。", "我们的教室收拾得很整齐。")
        assertTrue(Grader.judgeSentenceFix("我们的教室 收拾得很整齐", answers))
        assertTrue(Grader.judgeSentenceFix("我们的教室，打扫得很干净！", answers))
        assertFalse(Grader.judgeSentenceFix("我们的教室打扫得很整齐。", answers))
        assertFalse(Grader.judgeSentenceFix(" ", answers))
    }

    @Test
    fun speakScoreCountsHomophonesAsEqual() {
        val target = "春眠不觉晓，处处闻啼鸟。"
        assertEquals(1.0, Grader.speakScore("春面不觉小出处文题鸟", target), 1e-9)
        assertEquals(0.5, Grader.speakScore("春眠不觉晓", target), 1e-9)
        assertEquals(1.0, Grader.speakScore("good MORNING", "Good morning!"), 1e-9)
        assertEquals(0.0, Grader.speakScore("", target), 1e-9)
    }

    @Test
    fun speakScoreKnowsHomophonesBeyondTheBuiltInPacks() {
        assertEquals(1.0, Grader.speakScore("春绵不绝晓", "春眠不觉晓"), 1e-9)
    }
}
