/*
 * Describes a learning course made of cards, an optional video and an optional check question, and
 * converts it to and from org.json objects. fromJson rejects input without an id. Otherwise it
 * fills absent fields with the same defaults as the constructor, except subject, which falls back
 * to "综合". toJson writes "check" only when a question exists, so a null question survives the
 * round trip.
 */
package com.torravik.antidrug.model

import org.json.JSONArray
import org.json.JSONObject

/**
 * 知识课程定义（学习模块的单元）。
 *
 * 完成课程可获得 [rewardMinutes] 分钟额外时长。
 */
data class Course(
    val id: String,
    val title: String,
    val summary: String,
    val subject: String,              // 例如 "语文 / 识字"、"数学 / 加减法"、"英语 / 启蒙"
    val cover: String = "",           // 封面
    val cards: List<CourseCard> = emptyList(),
    val checkQuestion: Question? = null,  // 通关测验题
    val rewardMinutes: Int = 60,      // 完成可获得的额外时长
    val author: String = "",          // 作者 / 出处标注
    val version: Int = 1,
    /**
     * 教学视频链接。
     *
     * 留空 = 纯卡片课程
     */
    val videoUrl: String = "",
    /**
     * 视频总时长（秒）；0 表示不知道。
     * 为 [estimatedMinutes] 提供依据。
     */
    val durationSec: Int = 0,
) {
    /**
     * A whitespace-only URL counts as no video.
     */
    fun hasVideo(): Boolean = videoUrl.isNotBlank()

    /** 课程估算时长（分钟），至少 1 分钟。
     *  有 durationSec：按其整分钟数；
     *  否则：按每卡 45 秒估算。 */
    fun estimatedMinutes(): Int = if (durationSec > 0) maxOf(1, durationSec / 60)
        else maxOf(1, cards.size * 45 / 60)

    /**
     * The key names here must match those read in fromJson, or fields silently revert to defaults.
     */
    fun toJson(): JSONObject = JSONObject().apply {
        put("id", id); put("title", title); put("summary", summary)
        put("subject", subject); put("cover", cover); put("rewardMinutes", rewardMinutes)
        put("author", author); put("version", version)
        put("videoUrl", videoUrl); put("durationSec", durationSec)
        put("cards", JSONArray().apply { cards.forEach { c ->
            put(JSONObject().apply {
                put("title", c.title); put("body", c.body); put("image", c.image); put("audio", c.audio)
            })
        }})
        checkQuestion?.let { put("check", it.toJson()) }
    }

    companion object {
        fun fromJson(o: JSONObject): Course? {
            // optString gives an empty string for a missing key, so a course without an id is
            // dropped entirely.
            val id = o.optString("id"); if (id.isEmpty()) return null
            val arr = o.optJSONArray("cards")
            val cards = mutableListOf<CourseCard>()
            if (arr != null) for (i in 0 until arr.length()) {
                // Non-object entries in "cards" are skipped without error.
                val c = arr.optJSONObject(i) ?: continue
                cards += CourseCard(
                    title = c.optString("title"),
                    body = c.optString("body"),
                    image = c.optString("image"),
                    audio = c.optString("audio"),
                )
            }
            // A missing or non-object "check" leaves the question null.
            val ck = o.optJSONObject("check")
            // With durationSec absent (0), estimatedMinutes uses the cards: 5 cards give 5*45/60 =
            // 3 minutes, and 1 card gives 0, raised to 1.
            return Course(
                id = id,
                title = o.optString("title"),
                summary = o.optString("summary"),
                subject = o.optString("subject", "综合"),
                cover = o.optString("cover"),
                rewardMinutes = o.optInt("rewardMinutes", 60),
                author = o.optString("author"),
                version = o.optInt("version", 1),
                videoUrl = o.optString("videoUrl"),
                durationSec = o.optInt("durationSec", 0),
                cards = cards,
                checkQuestion = ck?.let { Question.fromJson(it) },
            )
        }
    }
}
