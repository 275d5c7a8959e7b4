package com.torravik.antidrug.core

import com.torravik.antidrug.AppTest
import com.torravik.antidrug.judge.Grader
import com.torravik.antidrug.judge.PinyinMap
import com.torravik.antidrug.model.QType
import com.torravik.antidrug.repo.CourseRepo
import com.torravik.antidrug.repo.QuestionDb
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SeedImporterTest : AppTest() {

    /** App.onCreate 在新安装上导入内置题包和课程 */
    @Test
    fun newInstallImportsPacksAndCoursesAndEnablesAllButMathAdv() {
        val app = RuntimeEnvironment.getApplication()
        val db = QuestionDb(app)
        assertEquals(mapOf("builtin_cn" to true, "builtin_en" to true, "builtin_math" to true, "builtin_math_adv" to false),
            db.listPacks().associate { it.id to it.enabled })
        assertEquals("三年级上", Prefs.get(app).gradeFilter)

        val questions = db.questionsOf(db.listPacks().map { it.id })
        assertEquals(QType.values().toSet(), questions.map { it.type }.toSet())
        assertTrue(questions.all { it.isUsable })
        // 带选项的题，正确答案在选项里
        assertTrue(questions.all { q -> q.options.isEmpty() || q.options.any { Grader.judgeFill(it, q.answerList()) } })

        val courses = CourseRepo.localCourses(app)
        assertEquals(2, courses.size)
        assertTrue(courses.any { it.cards.isNotEmpty() && it.checkQuestion != null && !it.hasVideo() })
        assertTrue(courses.any { it.hasVideo() })

        // 拼音表覆盖内置题包和课程里的每个汉字
        val text = questions.joinToString { it.toJson().toString() } + courses.joinToString { it.toJson().toString() }
        assertEquals("", text.filter { PinyinMap.isHan(it) && PinyinMap.readings(it).isEmpty() })
    }
}
