/*
 * Holds aggregated answer, streak, course and bonus counts that badge progress functions read.
 */
package com.torravik.antidrug.core

/** 徽章进度汇总数据 */
data class BadgeStats(
    val answered: Int,
    val correct: Int,
    val bySubject: Map<String, Int>,      // subjectId -> 该科计数
    val streakBest: Int,                  // 单次最高连胜
    val dayStreakBest: Int,               // 最长连续学习天数
    val courseDone: Int,                  // 完成课程数
    val bonusGranted: Int,
    val todayAnswered: Int,
    val todayCorrect: Int
) {
    /**
     * Subjects with no entry count as 0.
     */
    fun subject(s: String) = bySubject[s] ?: 0
    /**
     * Integer percentage, truncated: 17 of 20 gives 85, and 7 of 9 gives 0.
     */
    val todayAccuracy get() = if (todayAnswered >= 10) todayCorrect * 100 / todayAnswered else 0
}
