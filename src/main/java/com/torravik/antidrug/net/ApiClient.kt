/*
 * Wraps the backend's JSON-over-HTTP API in one call per operation, using blocking
 * HttpURLConnection calls. Each public call hands a path and either a JSON body or a query map to
 * post or get, and both of those go through request. request adds the stored login token when one
 * exists and turns every failure into a {"code":-1} object, so callers never see an exception.
 * applyLogin writes the token from a login response into Prefs, and later requests then carry it.
 */
package com.torravik.antidrug.net

import android.content.Context

import com.torravik.antidrug.core.Prefs

import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

import kotlin.text.Charsets

import org.json.JSONArray
import org.json.JSONObject

/**
 * 后端 REST 客户端。
 *
 * - 约定：POST/GET JSON；请求或解析失败时返回 {"code":-1,"msg":"..."}。
 * - 登录 token 存 Prefs；后续请求自动带 Authorization: Bearer。
 */
object ApiClient {

    /**
     * request joins this with "/" and the relative path, so "user/login" becomes
     * ".../api/user/login".
     */
    var baseUrl: String = "https://app.example/api"        // 后端地址
    var webBase: String = "https://app.example/"           // 网页站入口基址
    /**
     * Used for both the connect and the read timeout, so one request can wait up to about 30
     * seconds.
     */
    private const val TIMEOUT_MS = 15000

    // ---------- 底层 ----------

    private fun post(context: Context, path: String, body: JSONObject): JSONObject {
        return request(context, "POST", path, body.toString())
    }

    private fun get(context: Context, path: String, query: Map<String, String> = emptyMap()): JSONObject {
        // Only values are URL-encoded, not keys, and an empty map adds no "?". For example,
        // keyword "a b" gives "keyword=a+b".
        val qs = if (query.isEmpty()) "" else "?" + query.entries.joinToString("&") {
            "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}"
        }
        return request(context, "GET", path + qs, null)
    }

    private fun request(context: Context, method: String, path: String, body: String?): JSONObject {
        var conn: HttpURLConnection? = null
        return try {
            val url = URL(baseUrl + "/" + path)
            conn = (url.openConnection() as HttpURLConnection).apply {
                requestMethod = method
                connectTimeout = TIMEOUT_MS
                readTimeout = TIMEOUT_MS
                setRequestProperty("Accept", "application/json")
                // The token is read again on every request, so a token saved by applyLogin takes
                // effect at once; an empty token sends no Authorization header.
                val tok = Prefs.get(context).token
                if (tok.isNotEmpty()) setRequestProperty("Authorization", "Bearer $tok")
                if (body != null) {
                    doOutput = true
                    setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    // The body must be written before responseCode is read, because reading the
                    // code completes the request.
                    outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
                }
            }
            // For a non-2xx status the error body is parsed the same way; a null stream becomes
            // "", which JSONObject rejects, so the result falls through to the catch.
            val stream = if (conn.responseCode in 200..299) conn.inputStream else conn.errorStream
            val text = stream?.bufferedReader(Charsets.UTF_8)?.use { it.readText() } ?: ""
            JSONObject(text)
        } catch (e: Exception) {
            // Network errors, timeouts and non-JSON bodies all end up here with code -1.
            JSONObject().apply { put("code", -1); put("msg", e.message ?: "") }   // 请求或解析失败
        } finally {
            conn?.disconnect()
        }
    }

    // ---------- 用户 ----------

    fun login(context: Context, phone: String, code: String): JSONObject =
        post(context, "user/login", JSONObject().apply { put("phone", phone); put("code", code) })

    fun sendCode(context: Context, phone: String): JSONObject =
        post(context, "user/sms", JSONObject().apply { put("phone", phone) })

    /** 写回 Prefs.token / userId / nickname；登录态成功返回 true。 */
    fun applyLogin(context: Context, resp: JSONObject): Boolean {
        // A login counts only when code is 0 and a "data" object is present.
        if (resp.optInt("code") != 0) return false
        val data = resp.optJSONObject("data") ?: return false
        val prefs = Prefs.get(context)
        prefs.apply {
            token = data.optString("token"); userId = data.optLong("user_id"); nickname = data.optString("nickname")
        }
        // The fields are written even when the response has no token, but the result is true only
        // when a non-empty token was stored.
        return prefs.token.isNotEmpty()
    }

    // ---------- 广场 ----------

    fun plazaPacks(context: Context, page: Int = 1, keyword: String = ""): JSONObject =
        get(context, "plaza/packs", mapOf("page" to page.toString(), "keyword" to keyword,
            "version" to Prefs.get(context).plazaVersion.toString()))

    /**
     * The pack goes as a JSON string field, not as a nested object, so the server gets it as
     * string-encoded JSON.
     */
    fun uploadPack(context: Context, packJson: String): JSONObject =
        post(context, "plaza/upload", JSONObject().apply { put("pack", packJson) })

    // ---------- 课程 ----------

    fun courseList(context: Context): JSONObject = get(context, "course/list")

    /**
     * As with uploadPack, the course travels as a string field.
     */
    fun uploadCourse(context: Context, courseJson: String): JSONObject =
        post(context, "course/upload", JSONObject().apply { put("course", courseJson) })

    // ---------- 同步 ----------

    fun syncProgress(context: Context, payload: JSONObject): JSONObject = post(context, "sync/progress", payload)

    /**
     * Uses the same path as syncProgress, but with GET to read the progress back.
     */
    fun pullProgress(context: Context): JSONObject = get(context, "sync/progress")

    // ---------- 系统 ----------

    fun appVersion(context: Context): JSONObject = get(context, "app/version")

    /**
     * All counters are sent as they are, with no check on their values.
     */
    fun statReport(context: Context, deviceId: String, launch: Int, answer: Int,
                   right: Int, appVer: String, osVer: String): JSONObject =
        post(context, "stat/report", JSONObject().apply {
            put("device_id", deviceId); put("launch", launch); put("answer", answer)
            put("right", right); put("app_ver", appVer); put("os_ver", osVer)
        })

    // ---------- 积分与奖励 ----------

    /** 拉取积分汇总。 */
    fun pointSummary(context: Context): JSONObject = get(context, "point/summary")

    /** 上报积分明细。 */
    fun pointSync(context: Context, entries: JSONArray): JSONObject =
        post(context, "point/sync", JSONObject().apply { put("entries", entries) })

    fun rewardList(context: Context): JSONObject = get(context, "reward/list")

    /**
     * rewardId and contact are sent as they are, and the result is the server's raw reply.
     */
    fun rewardRedeem(context: Context, rewardId: Int, contact: String): JSONObject =
        post(context, "reward/redeem", JSONObject().apply { put("reward_id", rewardId); put("contact", contact) })
}
