/*
 * Turns correct answers and finished courses into free minutes stored through Prefs. Each correct
 * answer advances a progress counter. When it reaches perUnit, the counter resets and the user
 * gets unitMinutes, trimmed to bonusRemainCap and added to bonusEarnedToday. Course grants are
 * trimmed the same way, while parent grants skip both the trimming and the earned total.
 */
package com.torravik.antidrug.core

import android.content.Context

/** 答题攒奖励：答对累计进度，攒满 N 点换使用时间（受每日上限约束），同时记"今日已挣" */
object BonusCenter {

    data class State(
        val perUnit: Int,
        val unitMinutes: Int,
        val dailyCap: Int,          // 分钟，<=0 表示不限
        val earnedToday: Int,
        val remainCap: Int,         // 分钟
        val progress: Int           // 当前攒了多少点（0..perUnit-1）
    ) {
        val canEarn: Boolean get() = remainCap > 0
        val capUnlimited: Boolean get() = dailyCap <= 0
        val progressText: String get() = "${progress} / $perUnit"
        /**
         * Whole units still grantable: remainCap 25 with unitMinutes 10 gives 2. An unlimited cap
         * gives Int.MAX_VALUE, and a non-positive unit size gives 0.
         */
        val remainUnits: Int
            get() = if (unitMinutes <= 0) 0 else if (capUnlimited) Int.MAX_VALUE else remainCap / unitMinutes
    }

    fun state(ctx: Context): State {
        val p = Prefs.get(ctx)
        return State(
            perUnit = p.bonusPerUnit,
            unitMinutes = p.bonusUnitMinutes,
            dailyCap = p.bonusDailyCapMinutes,
            earnedToday = p.bonusEarnedToday,
            remainCap = p.bonusRemainCap(),
            progress = p.bonusProgress
        )
    }

    /** 答对一题的结果：本次实际给出的分钟及当前进度 */
    data class Result(
        val grantedMinutes: Int,
        val cappedByDailyLimit: Boolean,   // true=受每日上限限制，未拿满
        val progress: Int,
        val perUnit: Int
    )

    /** 答对一题的收益：累计进度；攒满 perUnit 换 unitMinutes 分钟（受上限裁剪） */
    fun onCorrect(ctx: Context): Result {
        val p = Prefs.get(ctx)
        val perUnit = p.bonusPerUnit
        val remain = p.bonusRemainCap()
        /**
         * With no cap left, progress is not advanced, so the answer earns nothing toward the next
         * unit.
         */
        if (remain <= 0) return Result(0, cappedByDailyLimit = true, progress = p.bonusProgress, perUnit = perUnit)
        val np = p.bonusProgress + 1
        /**
         * With perUnit 5, progress 3 becomes 4 and is stored with no grant, while progress 4
         * reaches 5 and completes a unit.
         */
        if (np < perUnit) {          // 未攒满：只累计进度，不加时长
            p.bonusProgress = np
            return Result(0, cappedByDailyLimit = false, progress = np, perUnit = perUnit)
        }
        // 攒满一次
        p.bonusProgress = 0
        val want = p.bonusUnitMinutes
        /**
         * With remainCap 6 and unitMinutes 10, add is 6 and cappedByDailyLimit is true.
         */
        val add = minOf(want, p.bonusRemainCap())
        /**
         * Progress has already been reset to 0 here, so the completed unit is lost when nothing
         * can be granted.
         */
        if (add <= 0) return Result(0, cappedByDailyLimit = true, progress = 0, perUnit = perUnit)
        p.bonusEarnedToday += add
        p.grantFreeMinutes(add)
        return Result(add, cappedByDailyLimit = add < want, progress = 0, perUnit = perUnit)
    }


    /** 完成课程的奖励：直接发 N 分钟（仍受每日上限约束），累计"今日已挣" */
    fun grantCourseMinutes(ctx: Context, minutes: Int): Int {
        if (minutes <= 0) return 0
        val p = Prefs.get(ctx)
        // Trimmed like onCorrect; the return value is the minutes actually granted.
        val add = minOf(minutes, p.bonusRemainCap())
        if (add <= 0) return 0
        p.bonusEarnedToday += add
        p.grantFreeMinutes(add)
        return add
    }

    /** 家长手动放行（不计入"今日已挣"，不占赚的额度） */
    fun grantParentMinutes(ctx: Context, minutes: Int) {
        if (minutes <= 0) return
        val p = Prefs.get(ctx)
        // Only grantFreeMinutes is called, so bonusEarnedToday stays unchanged.
        p.grantFreeMinutes(minutes)
    }
}
