/*
 * Caches playback progress per course as one JSON object in Prefs, keyed by course id, where each
 * entry holds sec, pos, a done flag and an update timestamp. Each write loads the whole map,
 * changes one entry and stores it back. save and markDone also record the course as most recent,
 * and touch records only that. A blank course id is ignored by writers and yields default
 * progress.
 */
package com.torravik.antidrug.core

import android.content.Context
import org.json.JSONObject

/**
 * 课程学习进度本地缓存。
 * - 按 courseId 记录最后播放位置（秒）、是否已完成；
 * - 独立记录“最近一次播放的课程”。
 * 全部存 App 私有 SharedPreferences。
 */
object CourseProgress {
    private const val KEY_MAP = "course_progress_map"
    private const val KEY_LAST = "course_last_id"
    private const val MAX_KEEP = 60 // 最多多少条进度记录（超过按时间最旧的清掉，避免无限膨胀）

    /**
     * The all-default instance is what get returns for a blank id, a missing entry or unreadable
     * data.
     */
    data class Progress(val sec: Int = 0, val pos: Int = 0, val done: Boolean = false, val ts: Long = 0L) {
        /** 是否“播放过”——有过播放位置就算开启过。 */
        val started: Boolean get() = sec > 0 || pos > 0
    }

    private fun prefs(ctx: Context) = Prefs.get(ctx)

    /**
     * Blank or unparsable text gives an empty map, so the next write replaces damaged data with
     * just its own entry.
     */
    private fun load(ctx: Context): JSONObject = try {
        val raw = prefs(ctx).getStr(KEY_MAP, "")
        if (raw.isBlank()) JSONObject() else JSONObject(raw)
    } catch (e: Exception) { JSONObject() }

    fun get(ctx: Context, courseId: String): Progress {
        if (courseId.isBlank()) return Progress()
        return try {
            val o = load(ctx).optJSONObject(courseId) ?: return Progress()
            Progress(
                sec = o.optInt("sec", 0),
                pos = o.optInt("pos", 0),
                done = o.optBoolean("done", false),
                ts = o.optLong("ts", 0),
            )
        } catch (e: Exception) { Progress() }
    }

    /** 保存播放位置（sec=当前秒；pos=位置）。同时记为最近一门课程。 */
    fun save(ctx: Context, courseId: String, sec: Int = 0, pos: Int = 0) {
        if (courseId.isBlank()) return
        try {
            val map = load(ctx)
            val prev = map.optJSONObject(courseId)
            // Only the done flag carries over. sec and pos are replaced, with negatives clamped to
            // 0, and ts is reset to now, which keeps this entry out of the coming trim.
            val done = prev?.optBoolean("done", false) ?: false // 已完成不被位置覆盖
            map.put(courseId, JSONObject().apply {
                put("sec", sec.coerceAtLeast(0)); put("pos", pos.coerceAtLeast(0))
                put("done", done); put("ts", System.currentTimeMillis())
            })
            trim(map)
            prefs(ctx).putStr(KEY_MAP, map.toString())
            prefs(ctx).putStr(KEY_LAST, courseId)
        } catch (e: Exception) { /* 忽略 */ }
    }

    /** 标记完成。 */
    fun markDone(ctx: Context, courseId: String) {
        if (courseId.isBlank()) return
        try {
            val map = load(ctx)
            val prev = map.optJSONObject(courseId)
            map.put(courseId, JSONObject().apply {
                // Keeps the previous position, or 0 when there was no entry, while setting done
                // and refreshing ts.
                put("sec", prev?.optInt("sec", 0) ?: 0); put("pos", prev?.optInt("pos", 0) ?: 0)
                put("done", true); put("ts", System.currentTimeMillis())
            })
            prefs(ctx).putStr(KEY_MAP, map.toString())
            prefs(ctx).putStr(KEY_LAST, courseId)
        } catch (e: Exception) { /* 忽略 */ }
    }

    fun lastCourseId(ctx: Context): String = prefs(ctx).getStr(KEY_LAST, "")

    /** 记录“最近播放”（不改进度，仅更新最后访问）。 */
    fun touch(ctx: Context, courseId: String) {
        if (courseId.isBlank()) return
        prefs(ctx).putStr(KEY_LAST, courseId)
    }

    /**
     * Keeps the MAX_KEEP entries with the newest ts: with 62 entries the 2 oldest are removed.
     * Entries without ts count as 0, so they are removed first.
     */
    private fun trim(map: JSONObject) {
        if (map.length() <= MAX_KEEP) return
        val rows = mutableListOf<Pair<String, Long>>()
        val keys = map.keys()
        while (keys.hasNext()) { val k = keys.next(); rows.add(k to (map.optJSONObject(k)?.optLong("ts", 0) ?: 0)) }
        rows.sortBy { it.second }
        val drop = rows.size - MAX_KEEP
        for (i in 0 until drop) map.remove(rows[i].first)
    }
}
