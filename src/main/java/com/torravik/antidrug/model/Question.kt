/*
 * Holds one question and converts it to and from an org.json object using the same key names in
 * both directions. fromJson checks the type code first, then fills absent fields with defaults. A
 * missing or empty id gets a new random UUID on each parse.
 */
package com.torravik.antidrug.model

import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * 一道题。
 * - answer 用 | 分隔多个可接受答案。
 * - 朗读类：用 speakTarget（为空时用 passage）放要读的文本，不要求 answer。
 */
data class Question(
    val id: String = UUID.randomUUID().toString(),
    val type: QType,
    val subject: String,
    val prompt: String,
    val answer: String,
    val hint: String = "",
    val options: List<String> = emptyList(),
    val speakTarget: String = "",
    val packId: String = "",
    val level: Int = 2,
    val passage: String = "",      // 选词填空题的原文
) {
    /**
     * Splits on the pipe, trims each piece and drops blanks, so " cat | |kitten " yields ["cat",
     * "kitten"] and a blank answer yields an empty list.
     */
    fun answerList(): List<String> = answer.split("|").map { it.trim() }.filter { it.isNotEmpty() }

    /** 题目是否可用 */
    val isUsable: Boolean get() = prompt.isNotBlank() && (if (type.isSpeak) (speakTarget.ifBlank { passage }).isNotBlank() else answer.isNotBlank())

    /**
     * Writes options as a JSON array and writes every field, including empty strings, so a round
     * trip through fromJson keeps the values.
     */
    fun toJson(): JSONObject = JSONObject().apply {
        put("id", id); put("type", type.code); put("subject", subject)
        put("prompt", prompt); put("answer", answer); put("hint", hint)
        put("options", JSONArray(options)); put("speakTarget", speakTarget)
        put("packId", packId); put("level", level)
        put("passage", passage)
    }

    companion object {
        fun fromJson(o: JSONObject): Question? {
            // Returns null for a missing or unrecognised type, so QuestionPack.fromJson skips that
            // question.
            val type = QType.from(o.optString("type")) ?: return null
            val opts = o.optJSONArray("options")?.let { a ->
                (0 until a.length()).map { a.optString(it) }
            } ?: emptyList()
            // A missing subject becomes the type's default subject, and a missing level becomes 2.
            // Other absent strings come back empty from optString.
            return Question(
                id = o.optString("id").ifEmpty { UUID.randomUUID().toString() },
                type = type,
                subject = o.optString("subject", type.subject),
                prompt = o.optString("prompt"),
                answer = o.optString("answer"),
                hint = o.optString("hint"),
                options = opts,
                speakTarget = o.optString("speakTarget"),
                packId = o.optString("packId"),
                level = o.optInt("level", 2),
                passage = o.optString("passage")
            )
        }
    }
}
