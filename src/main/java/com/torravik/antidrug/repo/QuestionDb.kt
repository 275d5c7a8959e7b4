/*
 * Keeps question packs and their questions in a local SQLite database with two tables, `packs` and
 * `questions`, linked by `pack_id`. `savePack` writes the pack row and replaces that pack's
 * questions in one transaction. `listPacks` and `enabledPacks` read pack metadata only, and
 * `questionsOf` loads the questions of chosen packs. Options are stored as JSON text and tags as
 * comma-joined text, and both are decoded on read. `recordResult` updates per-question answer
 * counters, and every method shares the one database opened by the helper.
 */
package com.torravik.antidrug.repo

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import com.torravik.antidrug.model.QType
import com.torravik.antidrug.model.Question
import com.torravik.antidrug.model.QuestionPack
import org.json.JSONArray

/**
 * 题库 SQLite
 *
 *  - 题集与题目分表存储，用 JSON 字段承载 options，tags 以逗号拼接
 *  - 作答结果累计 wrong_count / right_count
 *
 * 表：
 *  - packs(id PK, name, subject, version, tags, grade, enabled, source)
 *  - questions(id PK, pack_id, type, subject, prompt, answer, hint, options JSON, speak_target, passage, level)
 */
class QuestionDb(context: Context) :
    SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {

    companion object {
        private const val DB_NAME = "questions.db"
        /**
         * Raising this above the version stored on the device makes the helper call `onUpgrade`
         * with the old number.
         */
        private const val DB_VERSION = 2
        private const val TAG = "QuestionDb"
    }

    /**
     * Runs only when no database exists yet, so it builds the full current schema, including
     * `passage` and `grade`; `level` defaults to 2 and the counters to 0.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            """
            CREATE TABLE packs (
                id TEXT PRIMARY KEY,
                name TEXT NOT NULL,
                description TEXT,
                author TEXT,
                version INTEGER DEFAULT 1,
                subject TEXT,
                grade TEXT DEFAULT '',
                tags TEXT,
                enabled INTEGER DEFAULT 0,
                source TEXT DEFAULT 'local',
                downloaded_at INTEGER DEFAULT 0
            )
        """.trimIndent()
        )
        db.execSQL(
            """
            CREATE TABLE questions (
                id TEXT PRIMARY KEY,
                pack_id TEXT NOT NULL,
                type TEXT NOT NULL,
                subject TEXT,
                prompt TEXT,
                answer TEXT,
                hint TEXT,
                options TEXT,
                speak_target TEXT,
                passage TEXT DEFAULT '',
                level INTEGER DEFAULT 2,
                wrong_count INTEGER DEFAULT 0,
                right_count INTEGER DEFAULT 0,
                last_result INTEGER DEFAULT 0
            )
        """.trimIndent()
        )
        // These indexes serve the `pack_id` lookups in `questionsOf`, `questionCount`, `savePack`
        // and `deletePack`.
        db.execSQL("CREATE INDEX idx_q_pack ON questions(pack_id)")
        db.execSQL("CREATE INDEX idx_q_type ON questions(type)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // From version 1 both ALTERs run, and from version 2 neither does; `runCatching` swallows
        // a failure such as an already existing column, so the upgrade continues.
        if (oldVersion < 2) {
            runCatching { db.execSQL("ALTER TABLE questions ADD COLUMN passage TEXT DEFAULT ''") }
            runCatching { db.execSQL("ALTER TABLE packs ADD COLUMN grade TEXT DEFAULT ''") }
        }
    }

    /** 批量保存一份题集 */
    fun savePack(pack: QuestionPack, source: String) {
        val db = writableDatabase
        // The pack row, the delete and every question insert commit together; any exception is
        // only logged, and `endTransaction` without the success mark rolls all of it back, so the
        // caller is not told.
        db.beginTransaction()
        try {
            val pv = ContentValues().apply {
                put("id", pack.id)
                put("name", pack.name)
                put("description", pack.description)
                put("author", pack.author)
                put("version", pack.version)
                put("subject", pack.subject)
                put("grade", pack.grade)
                // For example, tags `[a, b]` are stored as `a,b`; `listPacks` splits on commas and
                // drops blank pieces.
                put("tags", pack.tags.joinToString(","))
                put("enabled", if (pack.enabled) 1 else 0)
                put("source", source)
                // Set on every save, so a re-saved pack moves to the front of `listPacks`, which
                // sorts by this column descending.
                put("downloaded_at", System.currentTimeMillis())
            }
            // REPLACE removes any row with the same id and inserts a new one, so `enabled` takes
            // `pack.enabled` and the stored state is lost.
            db.insertWithOnConflict("packs", null, pv, SQLiteDatabase.CONFLICT_REPLACE)

            // 先清掉同 pack 旧题，再插新题
            db.delete("questions", "pack_id = ?", arrayOf(pack.id))
            // Inserted rows start with `wrong_count`, `right_count` and `last_result` at their
            // defaults, so re-saving a pack resets its statistics. Because question ids are a
            // table-wide key, REPLACE moves a question with an id already used in another pack
            // into this pack.
            for (q in pack.questions) {
                val qv = ContentValues().apply {
                    put("id", q.id)
                    put("pack_id", pack.id)
                    put("type", q.type.code)
                    put("subject", q.subject)
                    put("prompt", q.prompt)
                    put("answer", q.answer)
                    put("hint", q.hint)
                    // For example, options `A` and `B` become the text `["A","B"]`, which
                    // `questionsOf` parses back.
                    put("options", JSONArray(q.options).toString())
                    put("speak_target", q.speakTarget)
                    put("passage", q.passage)
                    put("level", q.level)
                }
                db.insertWithOnConflict("questions", null, qv, SQLiteDatabase.CONFLICT_REPLACE)
            }
            db.setTransactionSuccessful()
        } catch (e: Exception) {
            Log.e(TAG, "savePack failed", e)
        } finally {
            db.endTransaction()
        }
    }

    /** 所有题集（不含题目内容） */
    fun listPacks(): List<QuestionPack> {
        // Question contents are not loaded. Null columns fall back to fixed defaults, and stored
        // tags `a,,b` yield `[a, b]` while an empty value yields an empty list.
        val result = ArrayList<QuestionPack>()
        readableDatabase.rawQuery(
            "SELECT id,name,description,author,version,subject,grade,tags,enabled,source FROM packs ORDER BY downloaded_at DESC",
            null
        ).use { c ->
            while (c.moveToNext()) {
                result.add(
                    QuestionPack(
                        id = c.getString(0),
                        name = c.getString(1),
                        description = c.getString(2) ?: "",
                        author = c.getString(3) ?: "",
                        version = c.getInt(4),
                        subject = c.getString(5) ?: "综合",
                        grade = c.getString(6) ?: "",
                        tags = (c.getString(7) ?: "").split(",").filter { it.isNotBlank() },
                        enabled = c.getInt(8) == 1,
                        source = c.getString(9) ?: "local"
                    )
                )
            }
        }
        return result
    }

    /** 启用/禁用某题集 */
    fun setPackEnabled(packId: String, enabled: Boolean) {
        // An unknown `packId` matches no row and changes nothing, without any error.
        writableDatabase.update(
            "packs",
            ContentValues().apply { put("enabled", if (enabled) 1 else 0) },
            "id = ?", arrayOf(packId)
        )
    }

    /** 删除题集 + 它的题目 */
    fun deletePack(packId: String) {
        // Questions go first, then the pack, in one transaction; there is no catch here, so a
        // failure rolls back and propagates to the caller.
        val db = writableDatabase
        db.beginTransaction()
        try {
            db.delete("questions", "pack_id = ?", arrayOf(packId))
            db.delete("packs", "id = ?", arrayOf(packId))
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /** 所有已启用题集 */
    fun enabledPacks(): List<QuestionPack> = listPacks().filter { it.enabled }

    /** 某个 pack 内的题数量 */
    fun questionCount(packId: String): Int {
        val c = readableDatabase.rawQuery(
            "SELECT COUNT(*) FROM questions WHERE pack_id = ?", arrayOf(packId)
        )
        // `COUNT(*)` yields one row even for an unknown pack, giving 0.
        c.use { return if (it.moveToFirst()) it.getInt(0) else 0 }
    }

    /** 指定 pack 们的题目 */
    fun questionsOf(packIds: List<String>): List<Question> {
        // Returning early avoids building `IN ()`, which SQLite rejects.
        if (packIds.isEmpty()) return emptyList()
        // One placeholder per id, for example three ids give `?,?,?`; the ids are bound as
        // arguments rather than spliced into the SQL.
        val placeholders = packIds.joinToString(",") { "?" }
        val args = packIds.toTypedArray()
        val result = ArrayList<Question>()
        readableDatabase.rawQuery(
            "SELECT id,type,subject,prompt,answer,hint,options,speak_target,passage,level,pack_id " +
                "FROM questions WHERE pack_id IN ($placeholders)",
            args
        ).use { c ->
            val iId = c.getColumnIndexOrThrow("id")
            val iType = c.getColumnIndexOrThrow("type")
            val iSubject = c.getColumnIndexOrThrow("subject")
            val iPrompt = c.getColumnIndexOrThrow("prompt")
            val iAnswer = c.getColumnIndexOrThrow("answer")
            val iHint = c.getColumnIndexOrThrow("hint")
            val iOptions = c.getColumnIndexOrThrow("options")
            val iSpeak = c.getColumnIndexOrThrow("speak_target")
            // Unlike the others, this lookup returns -1 instead of throwing when the column is
            // missing; the `Question` builder checks for that.
            val iPassage = c.getColumnIndex("passage")
            val iLevel = c.getColumnIndexOrThrow("level")
            val iPack = c.getColumnIndexOrThrow("pack_id")
            while (c.moveToNext()) {
                // Rows whose type code `QType.from` maps to null are skipped rather than failing
                // the load.
                val type = QType.from(c.getString(iType)) ?: continue
                // Null or malformed options text becomes an empty list, so one bad row does not
                // abort the query.
                val optsJson = try {
                    JSONArray(c.getString(iOptions) ?: "[]")
                } catch (_: Exception) {
                    JSONArray()
                }
                val opts = ArrayList<String>()
                // `optString` turns each element into text, so numbers in the array arrive as
                // their string form.
                for (i in 0 until optsJson.length()) opts.add(optsJson.optString(i))
                result.add(
                    Question(
                        id = c.getString(iId),
                        type = type,
                        subject = c.getString(iSubject) ?: type.subject,
                        prompt = c.getString(iPrompt) ?: "",
                        answer = c.getString(iAnswer) ?: "",
                        hint = c.getString(iHint) ?: "",
                        options = opts,
                        speakTarget = c.getString(iSpeak) ?: "",
                        packId = c.getString(iPack) ?: "",
                        level = c.getInt(iLevel),
                        passage = if (iPassage >= 0) c.getString(iPassage) ?: "" else ""
                    )
                )
            }
        }
        return result
    }

    /** 记录作答结果；答对累加 right_count，答错累加 wrong_count */
    fun recordResult(questionId: String, correct: Boolean) {
        val db = writableDatabase
        // The counters are incremented inside SQL, so no prior read is needed; `last_result`
        // becomes 1 or 0, and an unknown id updates nothing.
        if (correct) {
            db.execSQL(
                "UPDATE questions SET right_count = right_count + 1, last_result = 1 WHERE id = ?",
                arrayOf(questionId)
            )
        } else {
            db.execSQL(
                "UPDATE questions SET wrong_count = wrong_count + 1, last_result = 0 WHERE id = ?",
                arrayOf(questionId)
            )
        }
    }
}
