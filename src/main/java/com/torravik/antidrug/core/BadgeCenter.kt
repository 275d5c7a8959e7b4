/*
 * Tracks a learner's answer, course and bonus counters in a private SharedPreferences file and
 * turns them into unlocked achievement badges. Each record call bumps its counters and then calls
 * evaluate, which builds a BadgeStats snapshot through stats and compares each badge's progress
 * lambda with its target. Unlock times are stored as one JSON object keyed by badge id. Today's
 * counters are reset lazily by rolloverToday whenever stats or recordAnswer sees a new local date.
 * Once an id is in that JSON, evaluate skips it, so an unlock is never taken back.
 */
package com.torravik.antidrug.core

import android.content.Context
import com.torravik.antidrug.model.QType
import org.json.JSONObject
import java.util.Calendar

object BadgeCenter {

    private const val SP_NAME = "antidrug_badge"

    private const val K_ANSWERED = "cnt_answered"
    private const val K_CORRECT = "cnt_correct"
    private const val K_SUBJECT = "cnt_subject"
    private const val K_STREAK_NOW = "streak_now"
    private const val K_STREAK_BEST = "streak_best"
    private const val K_DAY_LAST = "day_last"
    private const val K_DAY_NOW = "day_streak"
    private const val K_DAY_BEST = "day_best"
    private const val K_COURSE = "cnt_course"
    private const val K_BONUS = "cnt_bonus"
    private const val K_TODAY_DATE = "today_date"
    private const val K_TODAY_ANS = "today_answered"
    private const val K_TODAY_OK = "today_correct"
    private const val K_UNLOCKED = "unlocked"

    const val GROUP_PERSIST = "坚持"
    const val GROUP_ACCURACY = "准确"
    const val GROUP_COURSE = "课程"
    const val GROUP_VOLUME = "积累"
    const val GROUP_SUBJECT = "学科"

    /**
     * List order sets the order in which evaluate returns newly unlocked badges; each progress
     * value is compared with target using >=, so b_accuracy unlocks once todayAccuracy reaches 90.
     */
    val BADGES: List<Badge> = listOf(
        Badge("b_first", "启程", "第一次答对题目", "🌱", GROUP_PERSIST, 1) { s -> s.correct },
        Badge("b_day3", "三日不辍", "连续 3 天都有答题", "🔥", GROUP_PERSIST, 3) { s -> s.dayStreakBest },
        Badge("b_day7", "一周坚持", "连续 7 天都有答题", "📅", GROUP_PERSIST, 7) { s -> s.dayStreakBest },
        Badge("b_day30", "月度铁人", "连续 30 天都有答题", "🏆", GROUP_PERSIST, 30) { s -> s.dayStreakBest },
        Badge("b_streak5", "五连击", "一次连续答对 5 题", "⚡", GROUP_ACCURACY, 5) { s -> s.streakBest },
        Badge("b_streak10", "十连击", "一次连续答对 10 题", "💥", GROUP_ACCURACY, 10) { s -> s.streakBest },
        Badge("b_accuracy", "稳准狠", "单日答满 10 题且正确率 ≥90%", "🎯", GROUP_ACCURACY, 90) { s -> s.todayAccuracy },
        Badge("b_c50", "小有积累", "累计答对 50 题", "📚", GROUP_VOLUME, 50) { s -> s.correct },
        Badge("b_c200", "题海初探", "累计答对 200 题", "📖", GROUP_VOLUME, 200) { s -> s.correct },
        Badge("b_c500", "学富五车", "累计答对 500 题", "🎓", GROUP_VOLUME, 500) { s -> s.correct },
        Badge("b_poem20", "诗书少年", "古诗填空答对 20 题", "🖋", GROUP_SUBJECT, 20) { s -> s.subject("语文") },
        Badge("b_en50", "词海拾贝", "英语题答对 50 题", "🔤", GROUP_SUBJECT, 50) { s -> s.subject("英语") },
        Badge("b_math30", "算术高手", "数学应用答对 30 题", "➗", GROUP_SUBJECT, 30) { s -> s.subject("数学") },
        Badge("b_speak20", "朗朗上口", "朗读通过 20 次", "🎤", GROUP_SUBJECT, 20) { s -> s.subject("朗读") },
        Badge("b_course1", "第一课", "完整学完一节课", "🎬", GROUP_COURSE, 1) { s -> s.courseDone },
        Badge("b_course10", "课程达人", "学完 10 节课", "🍿", GROUP_COURSE, 10) { s -> s.courseDone },
        Badge("b_bonus1", "未雨绸缪", "第一次用刷题换到免答时间", "⏳", GROUP_COURSE, 1) { s -> s.bonusGranted }
    )

    /**
     * Linear scan over BADGES; an unknown id gives null.
     */
    fun find(id: String): Badge? = BADGES.firstOrNull { it.id == id }

    private fun sp(ctx: Context) =
        ctx.applicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    /**
     * Zero-padded fields make the same day always produce an equal string; Calendar.add rolls
     * across month and year ends, so offset -1 on the first of a month gives the previous month's
     * last day, in the device's default time zone.
     */
    private fun dayKey(offsetDays: Int = 0): String {
        val c = Calendar.getInstance()
        c.add(Calendar.DATE, offsetDays)
        return String.format("%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE))
    }

    private fun readSubject(sp: android.content.SharedPreferences): MutableMap<String, Int> {
        val m = mutableMapOf<String, Int>()
        // A missing key yields an empty map; malformed JSON is swallowed below, also leaving it
        // empty, and non-numeric values read as 0.
        val raw = sp.getString(K_SUBJECT, null) ?: return m
        try {
            val o = JSONObject(raw)
            for (k in o.keys()) m[k] = o.optInt(k)
        } catch (_: Exception) {
        }
        return m
    }

    private fun rolloverToday(sp: android.content.SharedPreferences) {
        val today = dayKey()
        // Must run before any today counter is read so a new day starts from 0; commit writes
        // synchronously.
        if ((sp.getString(K_TODAY_DATE, "") ?: "") != today) {
            sp.edit().putString(K_TODAY_DATE, today)
                .putInt(K_TODAY_ANS, 0).putInt(K_TODAY_OK, 0).commit()
        }
    }

    /**
     * Takes the caller's editor so the day streak is saved in the same apply as the answer
     * counters, while reads still see the values from before that edit.
     */
    private fun markDay(sp: android.content.SharedPreferences, ed: android.content.SharedPreferences.Editor) {
        val today = dayKey()
        val last = sp.getString(K_DAY_LAST, "") ?: ""
        // Further answers on the same day leave the day streak unchanged.
        if (last == today) return
        // Example: last active yesterday with day_streak 4 gives 5; a gap of two or more days, or
        // no recorded day, restarts at 1.
        val cont = if (last == dayKey(-1)) sp.getInt(K_DAY_NOW, 0) + 1 else 1
        ed.putString(K_DAY_LAST, today)
        ed.putInt(K_DAY_NOW, cont)
        if (cont > sp.getInt(K_DAY_BEST, 0)) ed.putInt(K_DAY_BEST, cont)
    }

    /**
     * This is the consecutive-correct-answer streak, not the day streak.
     */
    fun currentStreak(ctx: Context): Int = sp(ctx).getInt(K_STREAK_NOW, 0)

    fun stats(ctx: Context): BadgeStats {
        val sp = sp(ctx)
        // Rolls over first so counters from an earlier day read as zero.
        rolloverToday(sp)
        return BadgeStats(
            answered = sp.getInt(K_ANSWERED, 0),
            correct = sp.getInt(K_CORRECT, 0),
            bySubject = readSubject(sp),
            streakBest = sp.getInt(K_STREAK_BEST, 0),
            dayStreakBest = sp.getInt(K_DAY_BEST, 0),
            courseDone = sp.getInt(K_COURSE, 0),
            bonusGranted = sp.getInt(K_BONUS, 0),
            todayAnswered = sp.getInt(K_TODAY_ANS, 0),
            todayCorrect = sp.getInt(K_TODAY_OK, 0)
        )
    }

    /**
     * Every answer, right or wrong, counts toward the totals and marks the day active; the result
     * is the list of badges this answer newly unlocked.
     */
    fun recordAnswer(ctx: Context, type: QType, correct: Boolean): List<Badge> {
        val sp = sp(ctx)
        rolloverToday(sp)
        val ed = sp.edit()
        ed.putInt(K_ANSWERED, sp.getInt(K_ANSWERED, 0) + 1)
        ed.putInt(K_TODAY_ANS, sp.getInt(K_TODAY_ANS, 0) + 1)
        if (correct) {
            ed.putInt(K_CORRECT, sp.getInt(K_CORRECT, 0) + 1)
            ed.putInt(K_TODAY_OK, sp.getInt(K_TODAY_OK, 0) + 1)
            // Per-subject counts live in one JSON string that is rewritten whole, and only correct
            // answers add to them.
            val sm = readSubject(sp)
            sm[type.subject] = (sm[type.subject] ?: 0) + 1
            val subjectJson = JSONObject()
            for ((k, v) in sm) subjectJson.put(k, v)
            ed.putString(K_SUBJECT, subjectJson.toString())
            // Example: streak_now 4 and streak_best 4 become 5 and 5 after a correct answer; a
            // wrong answer resets streak_now to 0 but keeps the best.
            val cur = sp.getInt(K_STREAK_NOW, 0) + 1
            ed.putInt(K_STREAK_NOW, cur)
            if (cur > sp.getInt(K_STREAK_BEST, 0)) ed.putInt(K_STREAK_BEST, cur)
        } else {
            ed.putInt(K_STREAK_NOW, 0)
        }
        markDay(sp, ed)
        // apply updates the in-memory preferences at once, so the stats read inside evaluate
        // already sees these counts.
        ed.apply()
        return evaluate(ctx)
    }

    fun recordCourse(ctx: Context): List<Badge> {
        val sp = sp(ctx)
        // Increments the finished-course count, then returns any badges this unlocks.
        sp.edit().putInt(K_COURSE, sp.getInt(K_COURSE, 0) + 1).apply()
        return evaluate(ctx)
    }

    fun recordBonus(ctx: Context): List<Badge> {
        val sp = sp(ctx)
        // Increments the bonus count, then returns any badges this unlocks.
        sp.edit().putInt(K_BONUS, sp.getInt(K_BONUS, 0) + 1).apply()
        return evaluate(ctx)
    }

    private fun readUnlocked(ctx: Context): JSONObject {
        // A missing or unparsable value counts as no unlocks at all.
        val raw = sp(ctx).getString(K_UNLOCKED, null) ?: return JSONObject()
        return try {
            JSONObject(raw)
        } catch (_: Exception) {
            JSONObject()
        }
    }

    /**
     * Maps badge id to unlock time in epoch milliseconds, including ids not present in BADGES.
     */
    fun unlockedAt(ctx: Context): Map<String, Long> {
        val o = readUnlocked(ctx)
        val m = mutableMapOf<String, Long>()
        for (k in o.keys()) m[k] = o.optLong(k)
        return m
    }

    fun isUnlocked(ctx: Context, id: String): Boolean = readUnlocked(ctx).has(id)

    fun evaluate(ctx: Context): List<Badge> {
        val s = stats(ctx)
        val unlocked = readUnlocked(ctx)
        // Already-unlocked badges are skipped, so repeated calls return an empty list until a new
        // target is met.
        val newly = BADGES.filter { !unlocked.has(it.id) && it.progress(s) >= it.target }
        if (newly.isEmpty()) return emptyList()
        val now = System.currentTimeMillis()
        // All badges unlocked in one call share the same timestamp.
        for (b in newly) unlocked.put(b.id, now)
        sp(ctx).edit().putString(K_UNLOCKED, unlocked.toString()).commit()
        return newly
    }

    /**
     * Clamped so displayed progress stays between 0 and the badge's target.
     */
    fun progress(ctx: Context, badge: Badge): Int = badge.progress(stats(ctx)).coerceIn(0, badge.target)

    fun unlockedCount(ctx: Context): Int {
        val done = readUnlocked(ctx)
        // Only ids still in BADGES are counted, so stored ids for unknown badges do not inflate
        // the total.
        return BADGES.count { done.has(it.id) }
    }
}
