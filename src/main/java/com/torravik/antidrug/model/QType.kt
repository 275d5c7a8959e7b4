/*
 * Defines each question kind with the code used in JSON and the subject it falls back to. from()
 * maps a code back to its kind. isSpeak and isPassage each group two kinds.
 */
package com.torravik.antidrug.model

/**
 * 题目类型。code 为序列化标识，subject 为该类型的默认科目。
 */
enum class QType(val code: String, val subject: String) {
    EN_WORD("en_word", "英语"),        // 英语单词
    EN_MEANING("en_meaning", "英语"),   // 英语词义
    POEM_FILL("poem_fill", "语文"),     // 古诗填空
    POEM_AUTHOR("poem_author", "语文"), // 古诗作者
    SENTENCE_FIX("sentence_fix", "语文"), // 病句修改
    MATH_APP("math_app", "数学"),        // 数学应用题
    SPEAK_CN("speak_cn", "朗读"),        // 中文朗读
    SPEAK_EN("speak_en", "朗读"),        // 英语朗读
    // 课文选词填空（语文/英语）
    PASSAGE_FILL_CN("passage_fill_cn", "语文"),
    PASSAGE_FILL_EN("passage_fill_en", "英语");

    val isSpeak: Boolean get() = this == SPEAK_CN || this == SPEAK_EN
    val isPassage: Boolean get() = this == PASSAGE_FILL_CN || this == PASSAGE_FILL_EN

    companion object {
        /**
         * Returns null for an unknown or empty code, which Question.fromJson uses to reject the
         * whole entry.
         */
        fun from(code: String): QType? = values().firstOrNull { it.code == code }
    }
}
