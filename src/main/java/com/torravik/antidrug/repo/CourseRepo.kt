/*
 * Opens one shared CourseDb lazily and routes course reads, writes and completion through it.
 * syncFromCloud pulls the cloud list through ApiClient and saves only courses that are new or
 * carry a higher version than the local copy. completeCourse marks the course finished, grants its
 * reward minutes through BonusCenter, then broadcasts a completion event limited to this package.
 */
package com.torravik.antidrug.repo

import android.content.Context
import android.content.Intent
import android.util.Log
import com.torravik.antidrug.core.BonusCenter
import com.torravik.antidrug.model.Course
import com.torravik.antidrug.net.ApiClient
import org.json.JSONArray
import org.json.JSONObject

/**
 * 课程仓库：从云端同步到 SQLite（离线可读），也允许写入本地学习进度。
 */
object CourseRepo {

    private const val TAG = "CourseRepo"

    /**
     * Volatile plus the double-checked lock in init give one helper across threads; it holds the
     * application context, not the caller's.
     */
    @Volatile private var db: CourseDb? = null

    fun init(context: Context) {
        if (db == null) {
            synchronized(this) {
                if (db == null) db = CourseDb(context.applicationContext)
            }
        }
    }

    private fun getDb(context: Context): CourseDb {
        init(context)
        // init has just ensured db is set, so this cannot be null.
        return db!!
    }

    fun localCourses(context: Context): List<Course> = getDb(context).listCourses()

    fun getCourse(context: Context, id: String): Course? = getDb(context).getCourse(id)

    fun saveCourse(context: Context, c: Course) = getDb(context).saveCourse(c)

    /** 从云端拉取课程列表并存入本地，返回新增或更新的课程数。 */
    fun syncFromCloud(context: Context): Int {
        val res = ApiClient.courseList(context)
        // optInt returns 0 when "code" is absent, so a response without it counts as success.
        if (res.optInt("code") != 0) {
            Log.w(TAG, "course sync failed: ${res.optString("msg")}")
            return 0
        }
        val arr = when (val d = res.opt("data")) {
            is JSONArray -> d
            is JSONObject -> d.optJSONArray("list") ?: JSONArray()
            else -> JSONArray()
        }
        if (arr.length() == 0) return 0
        var count = 0
        for (i in 0 until arr.length()) {
            val obj = arr.optJSONObject(i) ?: continue
            // course 字段可能是 JSON 字符串，解析失败则使用原对象
            val payload = obj.optString("course", "").takeIf { it.isNotBlank() }?.let {
                runCatching { JSONObject(it) }.getOrNull() ?: obj
            } ?: obj
            val course = Course.fromJson(payload) ?: continue
            val existing = getDb(context).getCourse(course.id)
            // Equal versions are skipped, and only saved courses are counted. A saved update also
            // clears the local finished flag, since saveCourse replaces the row.
            if (existing == null || existing.version < course.version) {
                getDb(context).saveCourse(course)
                count++
            }
        }
        return count
    }

    /**
     * 完成课程：写入本地完成态 + 发奖励。
     * 返回实际获得的奖励分钟数。
     */
    fun completeCourse(context: Context, course: Course): Int {
        getDb(context).markFinished(course.id)
        // The returned value is whatever BonusCenter reports, not necessarily
        // course.rewardMinutes.
        val minutes = BonusCenter.grantCourseMinutes(context, course.rewardMinutes)
        // 广播课程完成事件
        context.sendBroadcast(
            Intent("com.torravik.antidrug.COURSE_DONE")
                .setPackage(context.packageName)
        )
        return minutes
    }

    fun isFinished(context: Context, id: String): Boolean = getDb(context).isFinished(id)
}
