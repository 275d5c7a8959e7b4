/*
 * Keeps a local points ledger in one private SharedPreferences file: a balance, a per-day earned
 * total, a JSON list of entries and a cached reward list. Every grant goes through award, which
 * resets the day total on a new local date, clips the amount to what is left under DAILY_CAP,
 * prepends an unsynced entry and commits balance, total and list together. onAnswer and
 * onCourseFinished turn events into award calls. A sync caller reads pending entries and passes
 * the accepted ids to markSynced.
 */
package com.torravik.antidrug.core

import android.content.Context
import android.content.SharedPreferences
import java.util.Calendar

/**
 * 积分中心 —— 纯本地账本。
 *
 * 发放规则：
 *   - 答题：正确 +10 / 错误 +2
 *   - 每日第一次答题额外 +5
 *   - 连对每满 5 题额外 +10
 *   - 完成一节课 +30
 *
 * 硬规则：
 *   - 每笔发放记一条流水，流水本地先记，标记为未同步，同步后由 [markSynced] 标记。
 *   - 每日发放硬上限 [DAILY_CAP]：当天累计 earned 达上限直接返回 0、不记流水。
 */
object PointCenter {

    private const val SP_NAME = "antidrug_point"
    private const val K_BALANCE = "balance"
    private const val K_TODAY = "today_earned"
    private const val K_TODAY_DATE = "today_date"
    private const val K_FIRST_DATE = "first_award_date"
    private const val K_ENTRIES = "entries"
    private const val K_REWARD_CACHE = "reward_cache"

    const val DAILY_CAP = 300
    /** 本地流水保留上限（防无限增长）。 */
    private const val MAX_ENTRIES = 300

    /** 答题发放规则：正确 +10，错误也 +2；每日首答额外 +5；连对每满 5 题 +10。 */
    const val P_CORRECT = 10
    const val P_WRONG = 2
    const val P_FIRST_OF_DAY = 5
    const val P_STREAK_BONUS5 = 10
    /** 完成一节课 +30。 */
    const val P_COURSE = 30

    /**
     * One ledger row, stored as a JSON object with the same field names; delta is the amount
     * actually granted after clipping.
     */
    data class Entry(
        val id: String,        // 流水唯一 id，用于标记已同步
        val delta: Int,
        val reason: String,
        val ts: Long,
        val synced: Boolean,
    )

    private fun sp(ctx: Context): SharedPreferences =
        ctx.applicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    /**
     * Local-time date as zero-padded year-month-day, with +1 because Calendar.MONTH is zero-based;
     * rollover and the first-answer check compare against this string.
     */
    private fun todayKey(): String {
        val c = Calendar.getInstance()
        return "%04d-%02d-%02d".format(
            c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)
        )
    }

    /** 按日期滚动每日累计（跨天自动清零）。 */
    private fun rollover(sp: SharedPreferences) {
        val today = todayKey()
        // A missing stored date compares unequal, so the very first call also starts the day at 0.
        if ((sp.getString(K_TODAY_DATE, "") ?: "") != today) {
            sp.edit().putString(K_TODAY_DATE, today).putInt(K_TODAY, 0).commit()
        }
    }

    private fun newId(): String =
        System.currentTimeMillis().toString(36) + Integer.toHexString((Math.random() * 0xFFFFFF).toInt())

    fun balance(ctx: Context): Int = sp(ctx).getInt(K_BALANCE, 0)

    /** 今日已主动获得（≤ [DAILY_CAP]）。 */
    fun todayEarned(ctx: Context): Int {
        // Runs rollover first so a total left from an earlier day reads as 0; this can write to
        // storage.
        val sp = sp(ctx); rollover(sp); return sp.getInt(K_TODAY, 0)
    }

    fun todayRemain(ctx: Context): Int = (DAILY_CAP - todayEarned(ctx)).coerceAtLeast(0)

    fun readEntries(sp: SharedPreferences): List<Entry> {
        val out = mutableListOf<Entry>()
        val raw = sp.getString(K_ENTRIES, null) ?: return out
        // Parse failures are swallowed: rows read before the failure are kept, non-object elements
        // are skipped, and missing fields become empty string, 0 or false.
        try {
            val arr = org.json.JSONArray(raw)
            for (i in 0 until arr.length()) {
                val o = arr.optJSONObject(i) ?: continue
                out.add(
                    Entry(
                        id = o.optString("id"),
                        delta = o.optInt("delta"),
                        reason = o.optString("reason"),
                        ts = o.optLong("ts"),
                        synced = o.optBoolean("synced"),
                    )
                )
            }
        } catch (_: Exception) {}
        return out
    }

    /**
     * Entries are stored newest first, so this gives the latest limit entries.
     */
    fun history(ctx: Context, limit: Int = 50): List<Entry> = readEntries(sp(ctx)).take(limit)
    fun pendingCount(ctx: Context): Int = readEntries(sp(ctx)).count { !it.synced }

    private fun toJson(list: List<Entry>): String {
        val arr = org.json.JSONArray()
        for (e in list) {
            val o = org.json.JSONObject()
            o.put("id", e.id)
            o.put("delta", e.delta)
            o.put("reason", e.reason)
            o.put("ts", e.ts)
            o.put("synced", e.synced)
            arr.put(o)
        }
        return arr.toString()
    }

    /**
     * 给一笔积分。受每日硬上限截断；返回**实际发放量**（被上限截到 0 时为 0、且不记流水）。
     */
    @Synchronized
    fun award(ctx: Context, delta: Int, reason: String): Int {
        if (delta <= 0) return 0
        val sp = sp(ctx); rollover(sp)
        val earned = sp.getInt(K_TODAY, 0)
        // Example: earned 295 and delta 10 gives grant 5; earned 300 gives 0 and nothing is
        // written.
        val grant = minOf(delta, (DAILY_CAP - earned).coerceAtLeast(0))
        if (grant <= 0) return 0
        val list = readEntries(sp).toMutableList()
        list.add(0, Entry(newId(), grant, reason, System.currentTimeMillis(), false))
        trimKeepingPending(list)
        // Balance, day total and list share one editor and one commit, so they are written
        // together.
        sp.edit()
            .putInt(K_BALANCE, sp.getInt(K_BALANCE, 0) + grant)
            .putInt(K_TODAY, earned + grant)
            .putString(K_ENTRIES, toJson(list))
            .commit()
        return grant
    }

    /** 超上限时只裁已同步的旧条目，待同步的保留。 */
    private fun trimKeepingPending(list: MutableList<Entry>) {
        // Walks from the oldest end and removes only synced entries until the size reaches
        // MAX_ENTRIES; with too few synced entries, the list stays longer.
        var i = list.size - 1
        while (list.size > MAX_ENTRIES && i >= 0) {
            if (list[i].synced) list.removeAt(i)
            i--
        }
    }

    /**
     * 一题做完后的发放。返回总实际入账量。
     * @param correct 作答对错
     * @param streakNow 本题作答后的连对数（用于每满 5 题奖励）
     */
    @Synchronized
    fun onAnswer(ctx: Context, correct: Boolean, streakNow: Int): Int {
        val sp = sp(ctx)
        val today = todayKey()
        var granted = 0
        // The date is stored before the bonus is granted, so a bonus cut to 0 by the cap is not
        // tried again that day.
        if ((sp.getString(K_FIRST_DATE, "") ?: "") != today) {
            sp.edit().putString(K_FIRST_DATE, today).commit()
            granted += award(ctx, P_FIRST_OF_DAY, "今日第一次答题")
        }
        // Each award is clipped on its own, so later grants can be cut once earlier ones use up
        // the room; the nested calls re-enter the same object lock.
        granted += award(ctx, if (correct) P_CORRECT else P_WRONG, if (correct) "答对一题" else "答错也记分")
        // Example: a correct answer with streakNow 10 adds 10 more; streakNow 0 or 7 adds nothing.
        if (correct && streakNow > 0 && streakNow % 5 == 0) {
            granted += award(ctx, P_STREAK_BONUS5, "连对 $streakNow 题")
        }
        return granted
    }

    /** 完成一节课 +30（计入每日上限）。 */
    @Synchronized
    fun onCourseFinished(ctx: Context): Int = award(ctx, P_COURSE, "学完一节课")

    /**
     * Sorted oldest first by timestamp, the reverse of storage order.
     */
    fun pending(ctx: Context): List<Entry> =
        readEntries(sp(ctx)).filter { !it.synced }.sortedBy { it.ts }

    @Synchronized
    fun markSynced(ctx: Context, ids: Set<String>) {
        if (ids.isEmpty()) return
        val sp = sp(ctx)
        // Ids that are not in the ledger are ignored; the whole list is read, changed and
        // rewritten under the lock.
        val list = readEntries(sp).map { if (ids.contains(it.id)) it.copy(synced = true) else it }
        sp.edit().putString(K_ENTRIES, toJson(list)).commit()
    }

    /** 用给定值覆盖余额（不低于 0）。 */
    @Synchronized
    fun overrideBalance(ctx: Context, value: Int) {
        // Only the balance changes; the day total and entries stay as they are.
        sp(ctx).edit().putInt(K_BALANCE, value.coerceAtLeast(0)).commit()
    }

    // ---- 兑换商品列表的本地缓存 ----
    fun cacheRewards(ctx: Context, arr: org.json.JSONArray) {
        // Uses apply, so this write is asynchronous, unlike the committed ledger writes.
        sp(ctx).edit().putString(K_REWARD_CACHE, arr.toString()).apply()
    }

    fun cachedRewards(ctx: Context): List<Reward> {
        // Returns empty when nothing is cached; parse errors keep the rows read so far, and status
        // defaults to 1 when it is absent.
        val raw = sp(ctx).getString(K_REWARD_CACHE, null) ?: return emptyList()
        val out = mutableListOf<Reward>()
        try {
            val a = org.json.JSONArray(raw)
            for (i in 0 until a.length()) {
                val o = a.optJSONObject(i) ?: continue
                out.add(
                    Reward(
                        id = o.optInt("id"),
                        title = o.optString("title"),
                        subtitle = o.optString("subtitle"),
                        category = o.optString("category"),
                        cost = o.optInt("cost"),
                        stock = o.optInt("stock"),
                        status = o.optInt("status", 1),
                    )
                )
            }
        } catch (_: Exception) {}
        return out
    }
}
