package com.torravik.antidrug.packs

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.torravik.antidrug.AppTest
import com.torravik.antidrug.R
import com.torravik.antidrug.core.Prefs
import com.torravik.antidrug.databinding.ItemPackBinding
import com.torravik.antidrug.net.ApiClient
import com.torravik.antidrug.repo.QuestionDb
import com.torravik.antidrug.repo.QuestionRepo
import com.torravik.antidrug.stubs.BackendStub
import com.torravik.antidrug.ui.PackActivity
import java.io.ByteArrayOutputStream
import java.io.File
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PackActivityTest : AppTest() {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun open(): PackActivity = Robolectric.buildActivity(PackActivity::class.java).setup().get()

    /** The list's rows as laid out on a tall screen. */
    private fun rows(a: PackActivity): List<ItemPackBinding> {
        ShadowLooper.idleMainLooper()
        val rv = a.findViewById<RecyclerView>(R.id.rvPacks)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 20000)
        return (0 until rv.childCount).map { ItemPackBinding.bind(rv.getChildAt(it)) }
    }

    private fun row(a: PackActivity, name: String) = rows(a).first { it.tvPackName.text.toString() == name }

    private fun names(a: PackActivity) = rows(a).map { it.tvPackName.text.toString() }

    /** The screens call the backend off the main thread: idle the looper until [done], bounded. */
    private fun waitUntil(done: () -> Boolean) {
        repeat(400) { ShadowLooper.idleMainLooper(); if (done()) return; Thread.sleep(20) }
        fail("timed out")
    }

    private fun showPlaza(a: PackActivity) = a.findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.select()

    @Test
    fun builtInPacksListWithCountsAndTheToggleDecidesWhatTheQuizDraws() {
        val a = open()
        val db = QuestionDb(app)
        assertEquals(db.listPacks().map { it.name to "共 ${db.questionCount(it.id)} 题" },
            rows(a).map { it.tvPackName.text.toString() to it.tvPackCount.text.toString() })
        assertEquals("共 9 题", row(a, "语文基础").tvPackCount.text.toString())

        for (name in listOf("语文基础", "英语启蒙", "数学应用题")) {
            assertEquals("停用", row(a, name).btnPackEnable.text.toString())
            row(a, name).btnPackEnable.performClick()
        }
        assertNull(QuestionRepo.nextQuestion(app))
        row(a, "数学提高").btnPackEnable.performClick()
        assertEquals("停用", row(a, "数学提高").btnPackEnable.text.toString())
        assertEquals("builtin_math_adv", QuestionRepo.nextQuestion(app)!!.packId)
    }

    @Test
    fun importingAPackFileAddsItAndABrokenFileIsRefused() {
        val a = open()
        fun import(text: String) {
            val f = File(app.cacheDir, "pick.json").apply { writeText(text) }
            a.findViewById<View>(R.id.btnImport).performClick()
            val req = shadowOf(a).nextStartedActivityForResult
            assertEquals(Intent.ACTION_OPEN_DOCUMENT, req.intent.action)
            shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(f)))
            ShadowLooper.idleMainLooper()
        }
        import(JSONObject().put("id", "imp").put("name", "导入的题库").put("questions", JSONArray()
            .put(JSONObject().put("type", "math_app").put("prompt", "2 + 2 = ?").put("answer", "4"))).toString())
        assertEquals("已导入：导入的题库", ShadowToast.getTextOfLatestToast())
        assertEquals("共 1 题", row(a, "导入的题库").tvPackCount.text.toString())

        val before = names(a)
        import("{\"name\": \"没有题目\"}")
        assertEquals("不是有效的题库文件", ShadowToast.getTextOfLatestToast())
        assertEquals(before, names(a))
    }

    @Test
    fun sharingWithoutLoginSavesThePackAsAJsonFile() {
        val a = open()
        row(a, "数学提高").btnPackShare.also { assertEquals("分享", it.text.toString()) }.performClick()
        val req = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, req.intent.action)
        assertEquals(QuestionRepo.shareFileName(app, "builtin_math_adv"), req.intent.getStringExtra(Intent.EXTRA_TITLE))
        val doc = Uri.parse("content://documents/shared.json")
        val out = ByteArrayOutputStream()
        shadowOf(app.contentResolver).registerOutputStream(doc, out)
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, Intent().setData(doc))
        ShadowLooper.idleMainLooper()
        assertEquals(QuestionRepo.exportPack(app, "builtin_math_adv"), out.toString("UTF-8"))
    }

    @Test
    fun longPressAsksThenDeletesThePack() {
        val a = open()
        row(a, "英语启蒙").root.performLongClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertTrue("英语启蒙" in names(a))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse("英语启蒙" in names(a))
        assertTrue(QuestionDb(app).listPacks().none { it.id == "builtin_en" })
        assertEquals(0, QuestionDb(app).questionCount("builtin_en"))
    }

    @Test
    fun plazaListsTheServersPacksAndDownloadingSavesAndEnablesOne() {
        val backend = BackendStub().start()
        try {
            ApiClient.baseUrl = backend.baseUrl
            val a = open()
            showPlaza(a)
            waitUntil { rows(a).isNotEmpty() }
            val r = rows(a).single()
            assertEquals("二十以内加法", r.tvPackName.text.toString())
            assertEquals("广场老师 · 共 2 题", r.tvPackCount.text.toString())
            assertEquals(1, Prefs.get(app).plazaVersion)

            r.btnPackEnable.also { assertEquals("下载", it.text.toString()) }.performClick()
            val saved = QuestionDb(app).listPacks().first { it.id == "plaza_math_add" }
            assertEquals("plaza", saved.source)
            assertTrue(saved.enabled)
            assertEquals(2, QuestionDb(app).questionCount("plaza_math_add"))
        } finally {
            backend.close()
        }
    }

    @Test
    fun uploadingALocalPackWhenLoggedInPutsItOnThePlaza() {
        val backend = BackendStub().start()
        try {
            ApiClient.baseUrl = backend.baseUrl
            ApiClient.sendCode(app, "13800001111")
            assertTrue(ApiClient.applyLogin(app, ApiClient.login(app, "13800001111", backend.smsCode("13800001111")!!)))
            val a = open()
            row(a, "数学提高").btnPackShare.also { assertEquals("上传", it.text.toString()) }.performClick()
            waitUntil { ShadowToast.getTextOfLatestToast() == "已上传到广场" }

            showPlaza(a)
            waitUntil { rows(a).isNotEmpty() }
            assertEquals(listOf("数学提高", "二十以内加法"), names(a))
            assertEquals(2, Prefs.get(app).plazaVersion)
        } finally {
            backend.close()
        }
    }

    @Test
    fun plazaWithoutAServerShowsItsFailureAndTheEmptyState() {
        ApiClient.baseUrl = BackendStub().start().apply { close() }.baseUrl
        val a = open()
        showPlaza(a)
        waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith("加载失败：") == true }
        assertTrue(rows(a).isEmpty())
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.tvEmpty).visibility)
    }
}
