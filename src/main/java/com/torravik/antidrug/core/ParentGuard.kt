/*
 * Keeps a numeric parent PIN as a salted SHA-256 hex digest in private SharedPreferences, along
 * with its length and a failed-attempt counter. set stores a fresh salt, hash and length and
 * resets the counters. verify first checks the cooldown, then compares hashes and either resets
 * the counters or counts a failure. After MAX_FAILS wrong entries in a row, the counter goes back
 * to zero and a timestamp starts a COOL_DOWN_MS lockout, which coolDownRemainMs measures and
 * clears once it has run out.
 */
package com.torravik.antidrug.core

import android.content.Context
import java.security.MessageDigest
import java.security.SecureRandom

object ParentGuard {

    private const val SP_NAME = "antidrug_parent"
    private const val K_SALT = "pin_salt"
    private const val K_HASH = "pin_hash"
    private const val K_LEN = "pin_len"
    private const val K_FAIL = "fail_count"
    private const val K_FAIL_TS = "fail_ts"

    const val MIN_LEN = 4
    const val MAX_LEN = 8
    const val MAX_FAILS = 5
    const val COOL_DOWN_MS = 60_000L

    private fun sp(ctx: Context) = ctx.applicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    /**
     * Only the hash key is checked, so both a cleared store and one where set was never called
     * report false.
     */
    fun isSet(ctx: Context): Boolean = !sp(ctx).getString(K_HASH, "").isNullOrEmpty()

    /** 设置 PIN，返回 false 表示格式非法 */
    fun set(ctx: Context, pin: String): Boolean {
        if (!isValidFormat(pin)) return false
        // The 16 random bytes become a 32-character hex salt placed before the PIN, so the same
        // PIN gets a different stored hash each time it is set.
        val salt = randomHex(16)
        val hash = sha256(salt + pin)
        sp(ctx).edit()
            .putString(K_SALT, salt)
            .putString(K_HASH, hash)
            .putInt(K_LEN, pin.length)   // 保存密码长度
            .putInt(K_FAIL, 0)
            .putLong(K_FAIL_TS, 0L)
            .commit() // 用 commit 同步写
        return true
    }

    fun clear(ctx: Context) {
        sp(ctx).edit().clear().commit() // 用 commit 同步写
    }

    /**
     * Bounds are inclusive: "1234" passes, while "123" (too short) and "12a4" (not all digits)
     * fail.
     */
    fun isValidFormat(pin: String): Boolean =
        pin.length in MIN_LEN..MAX_LEN && pin.all { it in '0'..'9' }

    // 获取已保存的密码长度
    fun pinLength(ctx: Context): Int = sp(ctx).getInt(K_LEN, 0)

    /**
     * PIN 验证结果：通过 / 错误（剩余次数）/ 冷却中（剩余毫秒）/ 未设置。
     */
    sealed class VerifyResult {
        object Ok : VerifyResult()
        data class Wrong(val remain: Int) : VerifyResult()
        data class CoolingDown(val remainMs: Long) : VerifyResult()
        object NotSet : VerifyResult()
    }

    fun verify(ctx: Context, pin: String): VerifyResult {
        if (!isSet(ctx)) return VerifyResult.NotSet
        val s = sp(ctx)
        // The cooldown is checked before any hashing, so during a lockout even the correct PIN
        // returns CoolingDown and the counter is left unchanged.
        val remain = coolDownRemainMs(ctx)
        if (remain > 0) return VerifyResult.CoolingDown(remain)

        val salt = s.getString(K_SALT, "") ?: ""
        val hash = s.getString(K_HASH, "") ?: ""

        return if (hash.isNotEmpty() && constantTimeEquals(sha256(salt + pin), hash)) {
            s.edit().putInt(K_FAIL, 0).putLong(K_FAIL_TS, 0L).commit() // commit 同步写
            VerifyResult.Ok
        } else {
            // With MAX_FAILS 5, a stored count of 3 becomes 4 and returns Wrong(1); a stored 4
            // becomes 5, writes the counter back as 0, stamps the time and returns
            // CoolingDown(60000).
            val fail = s.getInt(K_FAIL, 0) + 1
            val editor = s.edit().putInt(K_FAIL, fail)
            if (fail >= MAX_FAILS) {
                editor.putLong(K_FAIL_TS, System.currentTimeMillis())
                editor.putInt(K_FAIL, 0)
            }
            editor.commit() // commit 同步写
            if (fail >= MAX_FAILS) VerifyResult.CoolingDown(COOL_DOWN_MS)
            else VerifyResult.Wrong(MAX_FAILS - fail)
        }
    }

    fun coolDownRemainMs(ctx: Context): Long {
        val s = sp(ctx)
        val ts = s.getLong(K_FAIL_TS, 0L)
        if (ts <= 0L) return 0L
        val elapsed = System.currentTimeMillis() - ts
        if (elapsed >= COOL_DOWN_MS) {
            sp(ctx).edit().putLong(K_FAIL_TS, 0L).apply()
            return 0L
        }
        return COOL_DOWN_MS - elapsed
    }

    // --- 内部工具 ---

    private fun sha256(s: String): String =
        MessageDigest.getInstance("SHA-256").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }

    private fun randomHex(bytes: Int): String {
        val b = ByteArray(bytes); SecureRandom().nextBytes(b)
        return b.joinToString("") { "%02x".format(it) }
    }

    /**
     * Each character pair's XOR is OR-ed into r, so the loop covers the whole string wherever the
     * first mismatch is; only a length difference returns early.
     */
    private fun constantTimeEquals(a: String, b: String): Boolean {
        if (a.length != b.length) return false
        var r = 0
        for (i in a.indices) r = r or (a[i].code xor b[i].code)
        return r == 0
    }
}
