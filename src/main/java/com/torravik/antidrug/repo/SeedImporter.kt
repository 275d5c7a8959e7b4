/*
 * Copies the JSON packs and courses bundled in assets into their databases whenever the stored
 * seed_version differs from SEED_VERSION. It then enables the built-in packs and records the
 * version, so later launches return early. Packs and courses run in separate try blocks: an
 * exception ends that loop only, and the version is still written afterwards. A stored pack is
 * replaced only by a higher version, and a course is saved only when its id is absent. The default
 * grade is set only when no seed version was stored before.
 */
package com.torravik.antidrug.repo

import android.content.Context
import android.util.Log

import com.torravik.antidrug.core.Prefs
import com.torravik.antidrug.model.QuestionPack

/**
 * 内置题包导入器。
 *
 * 首次启动或种子版本变化时把 assets/packs/ 与 assets/courses/ 下的 JSON 写入数据库，
 * 仅在新安装时设置默认年级过滤。
 */
object SeedImporter {
    private const val TAG = "SeedImporter"
    private const val DEFAULT_GRADE = "三年级上"
    private const val SEED_VERSION = 2

    fun importIfNeeded(context: Context) {
        val prefs = Prefs.get(context)
        // A missing or zero value marks a fresh install; any other value unequal to SEED_VERSION
        // still reimports but keeps the user's grade.
        val isNewInstall = prefs.getInt("seed_version", 0) == 0
        val needReimport = isNewInstall || prefs.getInt("seed_version", 0) != SEED_VERSION

        if (!needReimport) return

        // Creates its own QuestionDb directly instead of going through QuestionRepo.
        val db = QuestionDb(context)
        var packCount = 0

        // ---- 1. 导入题包 ----
        try {
            val packFiles = context.assets.list("packs") ?: emptyArray<String>()
            for (fileName in packFiles) {
                // Files that are not JSON, packs fromJson rejects, and empty packs are skipped,
                // but malformed JSON throws and ends the whole loop.
                if (!fileName.endsWith(".json")) continue
                val json = context.assets.open("packs/$fileName")
                    .bufferedReader().use { it.readText() }
                val obj = org.json.JSONObject(json)
                val pack = QuestionPack.fromJson(obj) ?: continue
                if (pack.questions.isEmpty()) continue

                val existing = db.listPacks().firstOrNull { it.id == pack.id }
                // An equal or older bundled version leaves the stored pack alone, e.g. stored 3
                // and bundled 3 is skipped.
                if (existing != null && existing.version >= pack.version) continue

                db.savePack(pack, "builtin")
                packCount++
            }
        } catch (e: Exception) {
            Log.e(TAG, "import packs failed", e)
        }

        // ---- 2. 导入课程 ----
        var courseCount = 0
        try {
            val courseDb = CourseDb(context)
            val courseFiles = context.assets.list("courses") ?: emptyArray<String>()
            for (fileName in courseFiles) {
                if (!fileName.endsWith(".json")) continue
                val json = context.assets.open("courses/$fileName")
                    .bufferedReader().use { it.readText() }
                val course = com.torravik.antidrug.model.Course.fromJson(org.json.JSONObject(json))
                    ?: continue
                // Existing courses are never overwritten, even when the bundled file changed.
                if (courseDb.getCourse(course.id) == null) {
                    courseDb.saveCourse(course)
                    courseCount++
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "import courses failed", e)
        }

        // ---- 3. 启用题包 ----
        // 启用内置题包；builtin_math_adv 的启用状态保持不变
        val builtinPacks = db.listPacks().filter { it.source == "builtin" && it.id != "builtin_math_adv" }
        // Runs on every reimport, so built-in packs the user disabled are switched back on after
        // each seed version change.
        for (p in builtinPacks) {
            db.setPackEnabled(p.id, true)
        }

        // ---- 4. 仅首次安装时写死默认年级 ----
        if (isNewInstall) {
            prefs.gradeFilter = DEFAULT_GRADE
        }

        // ---- 5. 标记已导入 ----
        prefs.edit().putInt("seed_version", SEED_VERSION).apply()
        Log.i(TAG, "seed imported: packs=$packCount courses=$courseCount")
    }
}
