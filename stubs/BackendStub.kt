// 后端替身：应用的 REST 后端在这里拿不到，测试用它顶替。
// JDK 的 HttpServer 绑在 127.0.0.1 的空闲端口（0），baseUrl 交给 ApiClient.baseUrl；
// 只有应用调用的接口，回 ApiClient 的信封 {"code":0,"data":…}，出错回非 0 的 code 和 msg。
// 数据文件在同目录：courses.json（课程）、rewards.json（奖品，含价格与库存）、plaza.json（广场题包）。
package com.torravik.antidrug.stubs

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.UUID
import kotlin.random.Random
import org.json.JSONArray
import org.json.JSONObject

class BackendStub {
    private class User(val id: Long, val nickname: String) {
        var balance = 0
        val entryIds = HashSet<String>()          // 已入账的积分流水 id
    }

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    val baseUrl = "http://127.0.0.1:${server.address.port}/api"

    /** 服务端设定的最新版本（app/version）。 */
    var versionCode = 19
    var versionName = "1.5.5"
    var apkUrl = ""
    var changelog = ""

    private val codes = HashMap<String, String>()        // 手机号 -> 验证码
    private val users = HashMap<String, User>()          // 手机号 -> 用户
    private val tokens = HashMap<String, User>()
    private val stats = HashMap<String, IntArray>()      // 设备 -> [launch, answer, right]
    private val courses = data("courses.json")
    private val rewards = data("rewards.json")
    private val plaza = data("plaza.json")
    private var plazaVersion = 1

    fun start(): BackendStub {
        server.createContext("/api/") { serve(it) }
        server.start()
        return this
    }

    fun close() = server.stop(0)

    /** 短信网关不重建：验证码打印出来，测试从这里读。 */
    @Synchronized fun smsCode(phone: String): String? = codes[phone]

    @Synchronized fun statTotals(deviceId: String): IntArray? = stats[deviceId]?.clone()

    private fun data(name: String): MutableList<JSONObject> {
        val arr = JSONObject(File("stubs", name).readText()).getJSONArray("list")
        return (0 until arr.length()).mapTo(mutableListOf()) { arr.getJSONObject(it) }
    }

    @Synchronized private fun serve(ex: HttpExchange) {
        val query = (ex.requestURI.rawQuery ?: "").split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val text = ex.requestBody.bufferedReader().readText()
        val user = tokens[ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")]
        val resp = try {
            route(ex.requestURI.path.removePrefix("/api/"), query, JSONObject(text.ifBlank { "{}" }), user)
        } catch (e: Exception) { fail(500, e.toString()) }
        val bytes = resp.toString().toByteArray()
        ex.responseHeaders.set("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(200, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun route(path: String, q: Map<String, String>, b: JSONObject, user: User?): JSONObject {
        if (path in setOf("plaza/upload", "point/sync", "reward/redeem") && user == null) return fail(401, "请先登录")
        return when (path) {
            "user/sms" -> {
                val phone = b.optString("phone")
                if (phone.length != 11) return fail(1, "手机号格式不对")
                codes[phone] = (100000 + Random.nextInt(900000)).toString()
                println("[BackendStub] 验证码 $phone: ${codes[phone]}")
                ok(null)
            }
            "user/login" -> {
                val phone = b.optString("phone")
                if (codes[phone] == null || codes[phone] != b.optString("code")) return fail(1, "验证码错误")
                codes.remove(phone)
                val u = users.getOrPut(phone) { User(users.size + 1L, "用户" + phone.takeLast(4)) }
                val token = UUID.randomUUID().toString()
                tokens[token] = u
                ok(JSONObject().put("token", token).put("user_id", u.id).put("nickname", u.nickname))
            }
            "course/list" -> ok(JSONArray(courses))
            "plaza/packs" -> {
                val kw = q["keyword"].orEmpty()
                val page = q["page"]?.toIntOrNull() ?: 1
                val hits = plaza.filter { kw in it.optString("name") || kw in it.optString("description") }
                ok(JSONObject().put("version", plazaVersion).put("total", hits.size)
                    .put("list", JSONArray(hits.drop((page - 1) * PAGE_SIZE).take(PAGE_SIZE))))
            }
            "plaza/upload" -> {
                val pack = JSONObject(b.optString("pack"))
                if ((pack.optJSONArray("questions")?.length() ?: 0) == 0) return fail(1, "题包没有题目")
                pack.put("author", user!!.nickname)
                plaza.removeAll { it.optString("id") == pack.optString("id") }
                plaza.add(0, pack)
                plazaVersion++
                ok(JSONObject().put("id", pack.optString("id")).put("version", plazaVersion))
            }
            "app/version" -> ok(JSONObject().put("version_code", versionCode).put("version_name", versionName)
                .put("apk_url", apkUrl).put("changelog", changelog))
            "stat/report" -> {
                val n = intArrayOf(b.optInt("launch"), b.optInt("answer"), b.optInt("right"))
                val total = stats.getOrPut(b.optString("device_id")) { IntArray(3) }
                for (i in 0..2) total[i] += n[i]
                ok(JSONObject().put("launch", n[0]).put("answer", n[1]).put("right", n[2]))
            }
            "point/sync" -> {
                val entries = b.optJSONArray("entries") ?: JSONArray()
                val accepted = JSONArray()
                for (i in 0 until entries.length()) {
                    val e = entries.getJSONObject(i)
                    if (user!!.entryIds.add(e.getString("id"))) user.balance += e.optInt("delta")
                    accepted.put(e.getString("id"))
                }
                ok(JSONObject().put("accepted", accepted).put("balance", user!!.balance))
            }
            "reward/list" -> ok(JSONArray(rewards))
            "reward/redeem" -> {
                val r = rewards.firstOrNull { it.optInt("id") == b.optInt("reward_id") } ?: return fail(404, "没有这个奖品")
                if (r.optInt("stock") <= 0) return fail(1, "已兑完")
                if (user!!.balance < r.optInt("cost")) return fail(1, "积分不足")
                r.put("stock", r.optInt("stock") - 1)
                user.balance -= r.optInt("cost")
                ok(JSONObject().put("balance", user.balance))
            }
            else -> fail(404, "没有这个接口：$path")
        }
    }

    private fun ok(data: Any?) = JSONObject().put("code", 0).put("data", data)

    private fun fail(code: Int, msg: String) = JSONObject().put("code", code).put("msg", msg)

    companion object {
        private const val PAGE_SIZE = 10
    }
}
