/*
 * Keeps downloaded courses in one SQLite table, storing each whole course as a JSON payload next
 * to a few copied columns. Writes replace the row with the same id and stamp the download time.
 * Reads rebuild courses from the payload alone, so the other columns only serve ordering and the
 * finished flag, which markFinished sets separately.
 */
package com.torravik.antidrug.repo

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.torravik.antidrug.model.Course
import org.json.JSONObject

class CourseDb(context: Context) :
    SQLiteOpenHelper(context, "courses.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            """
            CREATE TABLE courses (
                id TEXT PRIMARY KEY,
                title TEXT,
                summary TEXT,
                subject TEXT,
                cover TEXT,
                reward_minutes INTEGER DEFAULT 60,
                author TEXT,
                version INTEGER DEFAULT 1,
                payload TEXT,
                downloaded_at INTEGER DEFAULT 0,
                finished INTEGER DEFAULT 0
            )
            """.trimIndent()
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /**
     * The replace drops the old row and inserts a new one, and finished is not in these values, so
     * saving a course again resets finished to 0.
     */
    fun saveCourse(c: Course) {
        val cv = ContentValues().apply {
            put("id", c.id)
            put("title", c.title)
            put("summary", c.summary)
            put("subject", c.subject)
            put("cover", c.cover)
            put("reward_minutes", c.rewardMinutes)
            put("author", c.author)
            put("version", c.version)
            put("payload", c.toJson().toString())
            // This timestamp drives the newest-first order in listCourses, so re-saving a course
            // moves it to the top.
            put("downloaded_at", System.currentTimeMillis())
        }
        writableDatabase.insertWithOnConflict("courses", null, cv, SQLiteDatabase.CONFLICT_REPLACE)
    }

    /**
     * Rows are returned newest download first.
     */
    fun listCourses(): List<Course> {
        val list = mutableListOf<Course>()
        readableDatabase.rawQuery(
            "SELECT payload FROM courses ORDER BY downloaded_at DESC", null
        ).use { c ->
            while (c.moveToNext()) {
                // A row whose payload does not parse, or that fromJson rejects, is skipped without
                // notice, so the list can be shorter than the table.
                try {
                    Course.fromJson(JSONObject(c.getString(0)))?.let { list.add(it) }
                } catch (_: Exception) {}
            }
        }
        return list
    }

    fun getCourse(id: String): Course? {
        readableDatabase.rawQuery(
            "SELECT payload FROM courses WHERE id = ?", arrayOf(id)
        ).use { c ->
            if (c.moveToFirst()) {
                // A bad payload gives null, the same as a missing id, so callers cannot tell the
                // two apart.
                return try { Course.fromJson(JSONObject(c.getString(0))) } catch (_: Exception) { null }
            }
        }
        return null
    }

    fun markFinished(id: String) {
        writableDatabase.update("courses", ContentValues().apply { put("finished", 1) }, "id = ?", arrayOf(id))
    }

    /**
     * An unknown id gives false, because moveToFirst fails before the value is read.
     */
    fun isFinished(id: String): Boolean =
        readableDatabase.rawQuery("SELECT finished FROM courses WHERE id = ?", arrayOf(id)).use { c ->
            c.moveToFirst() && c.getInt(0) == 1
        }
}
