/*
 * Holds a question pack and converts it to and from JSON. fromJson needs a questions array and
 * parses each entry through Question.fromJson. The mutable enabled and source fields are not
 * written by toJson or read by fromJson, so every parsed pack starts with enabled false and source
 * "builtin".
 */
package com.torravik.antidrug.model

import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * 题库包，用 JSON 描述。
 */
data class QuestionPack(
    val id: String,
    val name: String,
    val description: String = "",
    val author: String = "",
    val version: Int = 1,
    val subject: String = "综合",
    val tags: List<String> = emptyList(),
    val questions: List<Question> = emptyList(),
    var enabled: Boolean = false,
    var source: String = "builtin"   // 来源，默认 builtin
    , val grade: String = ""          // 年级
) {
    fun toJson(): JSONObject = JSONObject().apply {
        put("id", id); put("name", name); put("description", description)
        put("author", author); put("version", version); put("subject", subject)
        put("grade", grade)
        put("tags", JSONArray(tags))
        // Serializes the questions in list order through Question.toJson.
        put("questions", JSONArray().apply { questions.forEach { put(it.toJson()) } })
    }

    companion object {
        fun fromJson(o: JSONObject): QuestionPack? {
            // A missing questions key rejects the whole pack. An empty array gives a pack with no
            // questions.
            val qs = o.optJSONArray("questions") ?: return null
            // Skips entries that are not objects and entries whose type is unknown. For example,
            // three entries with one bad type give two questions.
            val list = (0 until qs.length()).mapNotNull { Question.fromJson(qs.optJSONObject(it) ?: return@mapNotNull null) }
            val tags = o.optJSONArray("tags")?.let { a -> (0 until a.length()).map { a.optString(it) } } ?: emptyList()
            // As with questions, an empty id gets a random UUID. A missing version defaults to 1
            // and a missing subject to "综合".
            return QuestionPack(
                id = o.optString("id").ifEmpty { UUID.randomUUID().toString() },
                name = o.optString("name"),
                description = o.optString("description"),
                author = o.optString("author"),
                version = o.optInt("version", 1),
                subject = o.optString("subject", "综合"),
                grade = o.optString("grade"),
                tags = tags,
                questions = list
            )
        }
    }
}
