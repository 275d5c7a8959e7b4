/*
 * Keeps every local setting of the app in one private SharedPreferences file, plus a per-package
 * rule list stored there as a JSON array and mirrored in an in-memory map. Callers share a single
 * instance from get(), which is bound to the application context. Most properties read straight
 * through with a default, and their setters clamp the value and save it asynchronously with
 * apply(). The free-time window is stored as an end timestamp, and an older minutes-based value is
 * converted the first time that timestamp is read. The bonus counters reset themselves on their
 * first read on a new calendar day.
 */
package com.torravik.antidrug.core

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray

/**
 * 本地偏好 + 规则缓存（SharedPreferences + 一份 JSON）
 * 规则缓存的读写由 synchronized 保护。
 */
class Prefs private constructor(ctx: Context) {

    /**
     * These strings are the names stored on disk, so renaming one makes the value saved under the
     * old name unreachable.
     */
    companion object {
        const val KEY_RULES = "rules_json"
        const val KEY_INTERVAL = "interval_minutes"   // Int (全局)
        const val KEY_ENABLED = "enabled"             // Boolean
        /**
         * Only migrateFreeMinutesIfNeeded reads this key, and it deletes the key once it has been
         * read.
         */
        const val KEY_FREE_MIN = "free_minutes"       // 旧版键（仅供迁移）
        const val KEY_FREE_UNTIL = "free_until_ts"    // Long 豁免结束时间戳（毫秒）
        const val KEY_EN = "enable_english"
        const val KEY_ZH = "enable_chinese"
        const val KEY_MATH = "enable_math"
        const val KEY_SPEAK = "enable_speak"
        const val KEY_SPEAK_TH = "speak_threshold"
        const val KEY_ONBOARDED = "onboarded_v1"
        const val KEY_ACC = "acc_enabled"
        const val KEY_OVL = "overlay_granted"
        const val KEY_BAT = "battery_ignored"
        const val KEY_TODAY_COUNT = "today_quiz_count"
        const val KEY_TODAY_DATE = "today_date"
        const val KEY_TOKEN = "auth_token"
        const val KEY_UID = "user_id"
        const val KEY_NICK = "nickname"
        const val KEY_PLAZA_VER = "plaza_version"
        // 家长设定
        const val KEY_GRADE = "grade_filter"            // String 年级筛选，"" 表示不限
        const val KEY_WRONG_ESCAPE = "wrong_escape_at"  // Int 错 N 次放行
        const val KEY_LOCK_TIMEOUT_MIN = "lock_timeout_min" // Int 锁屏超时(分钟)
        // 奖励时长
        const val KEY_BONUS_PER_UNIT = "bonus_per_unit"   // Int 每达标单位获得分钟
        const val KEY_BONUS_UNIT_MIN = "bonus_unit_minutes" // Int 累积多少“参与分钟”换 bonus_per_unit
        /**
         * A cap of 0 makes bonusRemainCap report Int.MAX_VALUE, which means no limit.
         */
        const val KEY_BONUS_DAILY_CAP = "bonus_daily_cap"   // Int 当日可累计奖励上限(分钟)，0=不限
        const val KEY_BONUS_TODAY = "bonus_today_minutes"   // Int 当日已累计奖励分钟
        const val KEY_BONUS_PROGRESS = "bonus_progress"     // Int 参与分钟累加进度
        /**
         * Holds the todayKey() string of the day the bonus counters were last reset.
         */
        const val KEY_BONUS_DATE = "bonus_today_date"
        const val KEY_XFYUN_APPID = "xfyun_appid"
        const val KEY_SPEECH_ENGINE = "speech_engine"     // String 语音引擎，默认 builtin
        const val KEY_AD_ENABLED = "ad_enabled"           // Boolean：是否展示开屏广告
        // 防护：守护（设备管理员被取消告警）/ 使用统计
        const val KEY_ADMIN_DISABLED_AT = "admin_disabled_at" // Long 检测到被取消的时间戳
        const val KEY_GUARD_WARNED_AT = "guard_warned_at"     // Long 已提示过的截止时间戳
        const val KEY_GUARD_VOLUNTARY = "guard_voluntary_off" // Boolean 主动关闭守护
        const val KEY_STAT_ENABLED = "stat_enabled"     // Boolean 是否上报使用统计
        const val KEY_DEVICE_ID = "device_id"           // String 本机 ID
        const val KEY_STAT_PEND_LAUNCH = "stat_pend_launch"   // Int 累积：开柜次数
        const val KEY_STAT_PEND_ANSWER = "stat_pend_answer"   // Int 累积：答题总数
        const val KEY_STAT_PEND_RIGHT  = "stat_pend_right"    // Int 累积：答对数
        const val KEY_STAT_LAST_AT     = "stat_last_report_at" // Long 上次上报时间
        const val KEY_SETTINGS_PASS_UNTIL = "settings_pass_until" // Long 系统设置放行截止时间戳

        @Volatile private var instance: Prefs? = null
        fun get(context: Context): Prefs =
            instance ?: synchronized(this) {
                // The second null check inside the lock stops two racing threads from each
                // building an instance, and using applicationContext keeps any Activity from being
                // held.
                instance ?: Prefs(context.applicationContext).also { instance = it }
            }
    }

    private val sp: SharedPreferences =
        ctx.getSharedPreferences("antidrug_prefs", Context.MODE_PRIVATE)

    // ---------- 基本设置 ----------
    var globalIntervalMinutes: Int
        get() = sp.getInt(KEY_INTERVAL, 10)
        set(v) = sp.edit().putInt(KEY_INTERVAL, v.coerceAtLeast(1)).apply()

    var enabled: Boolean
        get() = sp.getBoolean(KEY_ENABLED, true)
        set(v) = sp.edit().putBoolean(KEY_ENABLED, v).apply()

    // ---------- 豁免时段（同游时长）----------
    /** 豁免结束时间戳（ms）；0/过去=未同游 */
    var freeUntilTs: Long
        get() {
            // This runs on every read, but it returns at once when the legacy key is absent.
            migrateFreeMinutesIfNeeded()
            return sp.getLong(KEY_FREE_UNTIL, 0L)
        }
        set(v) = sp.edit().putLong(KEY_FREE_UNTIL, if (v < 0L) 0L else v).apply()

    /** 同游剩余毫秒（<=0 表示未生效） */
    fun freeRemainMs(): Long {
        // A stored 0 means no window, so it short-circuits before any clock arithmetic.
        val until = freeUntilTs
        if (until <= 0L) return 0L
        // For example, an end time 90 s ahead gives 90000, and a past end time gives 0 rather than
        // a negative value.
        return (until - System.currentTimeMillis()).coerceAtLeast(0L)
    }

    /** 同游剩余分钟（向上取整） */
    fun freeRemainMinutes(): Int {
        val ms = freeRemainMs()
        // Rounds up, so 61000 ms gives (61000+59999)/60000 = 2, and even 1 ms left gives 1.
        return if (ms <= 0L) 0 else ((ms + 60_000 - 1) / 60_000).toInt()
    }

    /** 是否正处于同游时段 */
    fun hasFreeTime(): Boolean = freeRemainMs() > 0L

    /**
     * 叠加同游时长。从当前剩余时间基础上累加，而非覆盖；已过期则从此刻起算。
     */
    fun grantFreeMinutes(minutes: Int) {
        // Zero or negative grants are ignored, so they never shorten an existing window.
        if (minutes <= 0) return
        // Extends whichever is later, now or the current end. With 5 min left, granting 10 gives
        // 15 min from now; when the window has expired, it gives now + 10 min.
        val base = maxOf(System.currentTimeMillis(), freeUntilTs)
        freeUntilTs = base + minutes * 60_000L
    }

    /**
     * 直接设定豁免结束时间戳（不叠加）。
     */
    fun grantFreeUntil(ts: Long) {
        // Overwrites the end time instead of adding to it, and the setter turns a negative ts into
        // 0.
        freeUntilTs = ts
    }

    /** 清零豁免 */
    fun clearFreeTime() {
        freeUntilTs = 0L
    }

    /** 旧版本存的是“剩余分钟数”，读取时转换为结束时间戳 */
    private fun migrateFreeMinutesIfNeeded() {
        // The legacy value is converted only once, because the key is removed below whether or not
        // it held anything useful.
        if (!sp.contains(KEY_FREE_MIN)) return
        val legacyMin = sp.getInt(KEY_FREE_MIN, 0)
        val ed = sp.edit().remove(KEY_FREE_MIN)
        // A valid timestamp already stored wins. Only a positive legacy count fills an empty one,
        // e.g. 30 becomes now + 1800000.
        if (legacyMin > 0 && sp.getLong(KEY_FREE_UNTIL, 0L) <= 0L) {
            ed.putLong(KEY_FREE_UNTIL, System.currentTimeMillis() + legacyMin * 60_000L)
        }
        // commit() writes synchronously, so the removal and the new timestamp are on disk before
        // the getter reads KEY_FREE_UNTIL.
        ed.commit()
    }

    // 三科开关
    var enableEnglish: Boolean
        get() = sp.getBoolean(KEY_EN, true)
        set(v) = sp.edit().putBoolean(KEY_EN, v).apply()
    var enableChinese: Boolean
        get() = sp.getBoolean(KEY_ZH, true)
        set(v) = sp.edit().putBoolean(KEY_ZH, v).apply()
    var enableMath: Boolean
        get() = sp.getBoolean(KEY_MATH, true)
        set(v) = sp.edit().putBoolean(KEY_MATH, v).apply()

    // ---------- 情景题（语音） ----------
    var enableSpeak: Boolean
        get() = sp.getBoolean(KEY_SPEAK, true)
        set(v) = sp.edit().putBoolean(KEY_SPEAK, v).apply()
    /** 默认的语音判分阈值（0.3~1.0） */
    var speakThreshold: Double
        get() = sp.getFloat(KEY_SPEAK_TH, 0.72f).toDouble()
        set(v) = sp.edit().putFloat(KEY_SPEAK_TH, v.coerceIn(0.3, 1.0).toFloat()).apply()

    // ---------- 首启引导 ----------
    /** 是否完成过首启引导；首次启动为 false，引导完成后置 true */
    var onboarded: Boolean
        get() = sp.getBoolean(KEY_ONBOARDED, false)
        set(v) = sp.edit().putBoolean(KEY_ONBOARDED, v).apply()

    // ---------- 权限状态 ----------
    var accessibilityEnabled: Boolean
        get() = sp.getBoolean(KEY_ACC, false)
        set(v) = sp.edit().putBoolean(KEY_ACC, v).apply()
    var overlayGranted: Boolean
        get() = sp.getBoolean(KEY_OVL, false)
        set(v) = sp.edit().putBoolean(KEY_OVL, v).apply()
    var batteryIgnored: Boolean
        get() = sp.getBoolean(KEY_BAT, false)
        set(v) = sp.edit().putBoolean(KEY_BAT, v).apply()

    // ---------- 规则缓存 ----------
    private val rules = LinkedHashMap<String, PackageRule>()

    /**
     * Also takes the instance lock that the other rule methods use, so a reload cannot interleave
     * with a lookup or a write.
     */
    @Synchronized
    fun loadRules(): MutableMap<String, PackageRule> {
        // Rebuilds from scratch, so the map mirrors what is stored; when nothing is stored, the
        // map is left empty.
        rules.clear()
        val json = sp.getString(KEY_RULES, null) ?: return rules
        // If parsing fails part-way, the entries read before the bad one stay in the map and the
        // rest are dropped.
        try {
            val arr = JSONArray(json)
            for (i in 0 until arr.length()) {
                val r = PackageRule.fromJson(arr.getJSONObject(i))
                // Keyed by package, so a duplicate package later in the array replaces the earlier
                // one.
                rules[r.pkg] = r
            }
        } catch (_: Exception) {
            // 缓存损坏时忽略
        }
        // Returns the cache map itself rather than a copy.
        return rules
    }

    @Synchronized
    fun getRule(pkg: String): PackageRule? {
        // An empty map is treated as not yet loaded, so with no stored rules every lookup reparses
        // the preferences.
        if (rules.isEmpty()) loadRules()
        return rules[pkg]
    }

    @Synchronized
    fun allRules(): List<PackageRule> {
        if (rules.isEmpty()) loadRules()
        // Returns a snapshot in insertion order, which the caller can iterate while the cache
        // changes.
        return rules.values.toList()
    }

    @Synchronized
    fun setRule(rule: PackageRule) {
        // Loading first matters, because otherwise persistRules would overwrite the stored list
        // with only this one rule.
        if (rules.isEmpty()) loadRules()
        rules[rule.pkg] = rule
        persistRules()
    }

    @Synchronized
    fun removeRule(pkg: String) {
        // Loads first for the same reason as setRule, so the removal does not wipe the other
        // stored rules.
        if (rules.isEmpty()) loadRules()
        rules.remove(pkg)
        persistRules()
    }

    /** 把规则缓存写回本地 */
    private fun persistRules() {
        // Rewrites the whole array each time rather than patching one entry, and it runs under the
        // caller's lock.
        val arr = JSONArray()
        for (r in rules.values) arr.put(r.toJson())
        sp.edit().putString(KEY_RULES, arr.toString()).apply()
    }

    /** 白名单判断 */
    fun isWhitelisted(pkg: String): Boolean {
        // A package with no rule counts as not whitelisted.
        val r = getRule(pkg) ?: return false
        return r.isWhite
    }

    /** 兜底间隔：单 app 有则优先单 app，否则全局 */
    fun intervalFor(pkg: String): Int {
        // A rule's own interval is used only when it is positive. For example, a rule with 0 falls
        // back to the global value, which defaults to 10.
        val r = getRule(pkg)
        return when {
            r == null -> globalIntervalMinutes
            r.intervalMinutes > 0 -> r.intervalMinutes
            else -> globalIntervalMinutes
        }
    }

    // ---------- 家长设定 ----------
    /** 年级筛选，"" 表示不限 */
    var gradeFilter: String
        get() = sp.getString(KEY_GRADE, "") ?: ""
        set(v) = sp.edit().putString(KEY_GRADE, v.trim()).apply()
    /** 错 N 次后放行（1~20） */
    var wrongEscapeAt: Int
        get() = sp.getInt(KEY_WRONG_ESCAPE, 3).coerceIn(1, 20)
        set(v) = sp.edit().putInt(KEY_WRONG_ESCAPE, v.coerceIn(1, 20)).apply()
    /** 锁屏超时（分钟，1~120） */
    var lockTimeoutMinutes: Int
        get() = sp.getInt(KEY_LOCK_TIMEOUT_MIN, 10).coerceIn(1, 120)
        set(v) = sp.edit().putInt(KEY_LOCK_TIMEOUT_MIN, v.coerceIn(1, 120)).apply()

    // ---------- 奖励时长 ----------
    /** 每累积 bonus_unit_minutes 分钟参与时长获得的同游分钟（默认 3） */
    var bonusPerUnit: Int
        get() = sp.getInt(KEY_BONUS_PER_UNIT, 3).coerceIn(1, 50)
        set(v) = sp.edit().putInt(KEY_BONUS_PER_UNIT, v.coerceIn(1, 50)).apply()
    /** 多少分钟参与时长 = 一次达标（默认 60） */
    var bonusUnitMinutes: Int
        get() = sp.getInt(KEY_BONUS_UNIT_MIN, 60).coerceIn(5, 480)
        set(v) = sp.edit().putInt(KEY_BONUS_UNIT_MIN, v.coerceIn(5, 480)).apply()
    /** 当日可累计奖励上限（分钟）；0 = 不限制，默认 120 */
    var bonusDailyCapMinutes: Int
        get() = sp.getInt(KEY_BONUS_DAILY_CAP, 120).coerceIn(0, 720)
        set(v) = sp.edit().putInt(KEY_BONUS_DAILY_CAP, v.coerceIn(0, 720)).apply()
    /** 当日已累计奖励分钟（按日重置） */
    var bonusEarnedToday: Int
        get() { resetBonusIfNewDay(); return sp.getInt(KEY_BONUS_TODAY, 0) }
        set(v) = sp.edit().putInt(KEY_BONUS_TODAY, v.coerceAtLeast(0)).apply()
    /** 参与分钟累加进度 */
    var bonusProgress: Int
        get() { resetBonusIfNewDay(); return sp.getInt(KEY_BONUS_PROGRESS, 0) }
        set(v) = sp.edit().putInt(KEY_BONUS_PROGRESS, v.coerceAtLeast(0)).apply()
    /**
     * Called from the bonus getters and bonusRemainCap. The stored date starts as "", so the first
     * call on any day resets the counters.
     */
    private fun resetBonusIfNewDay() {
        val today = todayKey()
        if ((sp.getString(KEY_BONUS_DATE, "") ?: "") != today) {
            // Zeros both counters and records today in one synchronous commit, so the counters
            // never belong to a different day than the stored date.
            sp.edit().putString(KEY_BONUS_DATE, today).putInt(KEY_BONUS_TODAY, 0)
                .putInt(KEY_BONUS_PROGRESS, 0).commit()
        }
    }
    /** 当日奖励还可累计的分钟（考虑每日上限；0=已封顶） */
    fun bonusRemainCap(): Int {
        // The reset has to happen before the cap check, or yesterday's total would limit today.
        resetBonusIfNewDay()
        val cap = bonusDailyCapMinutes
        // For example, with a cap of 120: 100 earned leaves 20, and 130 earned leaves 0, which is
        // clamped instead of going negative.
        if (cap <= 0) return Int.MAX_VALUE
        return (cap - sp.getInt(KEY_BONUS_TODAY, 0)).coerceAtLeast(0)
    }
    /**
     * Uses the device's current time zone, so the day rolls over at local midnight.
     */
    fun todayKey(): String {
        val c = java.util.Calendar.getInstance()
        // Builds a zero-padded year-month-day string. One is added to the month because Calendar
        // numbers months from 0.
        return "%04d-%02d-%02d".format(
            c.get(java.util.Calendar.YEAR),
            c.get(java.util.Calendar.MONTH) + 1,
            c.get(java.util.Calendar.DAY_OF_MONTH)
        )
    }

    // ---------- 今日答题计数 ----------
    var todayQuizCount: Int
        get() = sp.getInt(KEY_TODAY_COUNT, 0)
        set(v) = sp.edit().putInt(KEY_TODAY_COUNT, v).apply()
    /**
     * Unlike the bonus counters, this value and todayQuizCount have no reset logic here; they are
     * plain stored values.
     */
    var todayDate: String
        get() = sp.getString(KEY_TODAY_DATE, "") ?: ""
        set(v) = sp.edit().putString(KEY_TODAY_DATE, v).apply()

    // ---------- 登录凭据 ----------
    var token: String
        get() = sp.getString(KEY_TOKEN, "") ?: ""
        set(v) = sp.edit().putString(KEY_TOKEN, v).apply()
    /**
     * 0 is the value returned when no user id has been stored.
     */
    var userId: Long
        get() = sp.getLong(KEY_UID, 0L)
        set(v) = sp.edit().putLong(KEY_UID, v).apply()
    var nickname: String
        get() = sp.getString(KEY_NICK, "") ?: ""
        set(v) = sp.edit().putString(KEY_NICK, v).apply()
    var plazaVersion: Int
        get() = sp.getInt(KEY_PLAZA_VER, 0)
        set(v) = sp.edit().putInt(KEY_PLAZA_VER, v).apply()

    /** 讯飞 appid */
    var xfyunAppId: String
        get() = sp.getString(KEY_XFYUN_APPID, "") ?: ""
        set(v) = sp.edit().putString(KEY_XFYUN_APPID, v.trim()).apply()

    // ---------- 语音（TTS）设置 ----------
    /** 语音引擎，默认 builtin */
    var speechEngine: String
        get() = sp.getString(KEY_SPEECH_ENGINE, "builtin") ?: "builtin"
        set(v) = sp.edit().putString(KEY_SPEECH_ENGINE, v).apply()

    // ---------- 开屏广告 ----------
    /** 是否展示开屏广告（默认开启） */
    var adEnabled: Boolean
        get() = sp.getBoolean(KEY_AD_ENABLED, true)
        set(v) = sp.edit().putBoolean(KEY_AD_ENABLED, v).apply()

    // ---------- 防护：守护告警 / 使用统计 ----------
    /** 检测到设备管理员被取消的时间戳（ms）；0=从未检测到 */
    var adminDisabledAt: Long
        get() = sp.getLong(KEY_ADMIN_DISABLED_AT, 0L)
        set(v) = sp.edit().putLong(KEY_ADMIN_DISABLED_AT, if (v < 0L) 0L else v).apply()
    /** 已就该次取消提示过的截止时间戳（同一次只提示一次） */
    var guardWarnedAt: Long
        get() = sp.getLong(KEY_GUARD_WARNED_AT, 0L)
        set(v) = sp.edit().putLong(KEY_GUARD_WARNED_AT, if (v < 0L) 0L else v).apply()
    /** 是否有“检测到取消但尚未提示”的待处理告警 */
    fun hasUnwarnedAdminDisabled(): Boolean =
        adminDisabledAt > 0L && guardWarnedAt < adminDisabledAt
    /** 是否为主动关闭守护 */
    var guardVoluntaryOff: Boolean
        get() = sp.getBoolean(KEY_GUARD_VOLUNTARY, false)
        set(v) = sp.edit().putBoolean(KEY_GUARD_VOLUNTARY, v).apply()
    /** 是否上报使用统计（默认开启） */
    var statEnabled: Boolean
        get() = sp.getBoolean(KEY_STAT_ENABLED, true)
        set(v) = sp.edit().putBoolean(KEY_STAT_ENABLED, v).apply()
    /** 本机 ID */
    var deviceId: String
        get() = sp.getString(KEY_DEVICE_ID, "") ?: ""
        set(v) = sp.edit().putString(KEY_DEVICE_ID, v).apply()
    // 待上报的累积计数（不小于 0）
    var statPendingLaunch: Int
        get() = sp.getInt(KEY_STAT_PEND_LAUNCH, 0)
        set(v) = sp.edit().putInt(KEY_STAT_PEND_LAUNCH, v.coerceAtLeast(0)).apply()
    var statPendingAnswer: Int
        get() = sp.getInt(KEY_STAT_PEND_ANSWER, 0)
        set(v) = sp.edit().putInt(KEY_STAT_PEND_ANSWER, v.coerceAtLeast(0)).apply()
    var statPendingRight: Int
        get() = sp.getInt(KEY_STAT_PEND_RIGHT, 0)
        set(v) = sp.edit().putInt(KEY_STAT_PEND_RIGHT, v.coerceAtLeast(0)).apply()
    var statLastReportAt: Long
        get() = sp.getLong(KEY_STAT_LAST_AT, 0L)
        set(v) = sp.edit().putLong(KEY_STAT_LAST_AT, if (v < 0L) 0L else v).apply()

    /** 系统设置放行截止时间戳（ms） */
    var settingsPassUntil: Long
        get() = sp.getLong(KEY_SETTINGS_PASS_UNTIL, 0L)
        set(v) = sp.edit().putLong(KEY_SETTINGS_PASS_UNTIL, if (v < 0L) 0L else v).apply()

    /** 从现在起 minutes 分钟内放行系统设置（默认 10 分钟） */
    fun allowSystemSettings(minutes: Int = 10) {
        // The multiplication is done in Long, so a large minutes value cannot overflow Int. For
        // example, 10 gives now + 600000.
        settingsPassUntil = System.currentTimeMillis() + minutes * 60_000L
    }

    /** 当前是否处于系统设置放行窗口 */
    fun systemSettingsAllowed(): Boolean =
        System.currentTimeMillis() < settingsPassUntil

    // ---------- 通用 KV ----------
    fun getInt(key: String, def: Int = 0): Int = sp.getInt(key, def)
    /**
     * A stored null is mapped to the caller's default, so the result is never null.
     */
    fun getStr(key: String, default: String = ""): String = sp.getString(key, default) ?: default
    fun putStr(key: String, value: String) { sp.edit().putString(key, value).apply() }
    /**
     * Returns a bare editor; changes take effect only after the caller calls apply() or commit().
     */
    fun edit(): SharedPreferences.Editor = sp.edit()
}
