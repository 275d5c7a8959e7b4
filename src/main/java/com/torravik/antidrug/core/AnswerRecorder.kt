/*
 * Settles a quiz answer or a finished lesson by asking the badge and points centres for their
 * results, then returns both together for immediate feedback. Each call is wrapped in runCatching,
 * so a failing centre gives empty badges or zero points instead of an exception.
 */
package com.torravik.antidrug.core

import android.content.Context

import com.torravik.antidrug.model.QType

/**
 * 答题/上课成果结算：一次性计算积分 + 记录徽章，返回给界面做即时反馈。
 */
object AnswerRecorder {

    data class Result(val points: Int, val badges: List<Badge>) {
        /** 这次动作有没有解锁徽章 */
        val hasBadge: Boolean get() = badges.isNotEmpty()
        /** 界面上直接拼好的徽章文本（emoji + 名称，空格分隔） */
        val badgeText: String get() = badges.joinToString(" ") { it.emoji + it.name }
    }

    /** 记录一道选择题的作答结果 */
    fun record(ctx: Context, type: QType, correct: Boolean): Result {
        val badges = runCatching { BadgeCenter.recordAnswer(ctx, type, correct) }.getOrDefault(emptyList())
        // Read after recordAnswer has run, so the points use whatever streak that call left.
        val streak = runCatching { BadgeCenter.currentStreak(ctx) }.getOrDefault(0)
        val points = runCatching { PointCenter.onAnswer(ctx, correct, streak) }.getOrDefault(0)
        // 每答一题计入设备统计
        runCatching { DeviceStat.onAnswer(ctx, correct) }
        // 记一份学习日志
        runCatching { LearningLog.append(ctx, "quiz", correct, type.name, points) }
        return Result(points, badges)
    }

    /** 记录上完一节课 */
    fun course(ctx: Context): Result {
        // Unlike record, a lesson writes no device statistic and no learning-log entry.
        val badges = runCatching { BadgeCenter.recordCourse(ctx) }.getOrDefault(emptyList())
        val points = runCatching { PointCenter.onCourseFinished(ctx) }.getOrDefault(0)
        return Result(points, badges)
    }

    /** 记录一次奖励发放，返回本次新解锁的徽章（失败时为空） */
    fun bonusGranted(ctx: Context): List<Badge> =
        runCatching { BadgeCenter.recordBonus(ctx) }.getOrDefault(emptyList())
}
