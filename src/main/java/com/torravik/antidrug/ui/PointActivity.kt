/*
 * Shows a points screen with the balance, today's earnings against a daily cap, the earning rules,
 * a reward wall and recent point history, all drawn from local PointCenter storage. renderLocal
 * rebuilds every section from that local state on create and on resume. refreshRemote fetches the
 * reward list on a background thread, caches it and redraws the wall. Syncing pending entries and
 * redeeming a reward also call ApiClient off the main thread, then return to the UI thread. There
 * they check the activity is still alive, apply any balance the server returns and redraw.
 */
package com.torravik.antidrug.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.torravik.antidrug.R
import com.torravik.antidrug.core.PointCenter
import com.torravik.antidrug.core.Prefs
import com.torravik.antidrug.core.Reward
import com.torravik.antidrug.net.ApiClient
import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar

/**
 * 积分中心：余额 / 今日进度 / 规则 / 奖品墙 / 流水 + 同步 + 兑换。
 * 积分记在本地（PointCenter），奖品列表从服务端拉取。
 */
class PointActivity : AppCompatActivity() {

    private lateinit var prefs: Prefs
    /**
     * Last reward list fetched by refreshRemote; while it is empty, renderLocal shows
     * PointCenter's cached list instead.
     */
    private var rewards: List<Reward> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_point)
        prefs = Prefs.get(this)
        findViewById<ImageView>(R.id.btnPointBack).setOnClickListener { finish() }

        // Local data is drawn first so the screen fills at once; only the reward wall is replaced
        // later by the remote fetch.
        renderLocal()
        refreshRemote()
    }

    override fun onResume() {
        super.onResume()
        // Redraws on return, since points may have changed while another screen was in front.
        renderLocal()
    }

    // ---- 本地渲染 ----
    private fun renderLocal() {
        findViewById<TextView>(R.id.tvPointBalance).text = PointCenter.balance(this).toString()
        findViewById<TextView>(R.id.tvPointToday).text =
            getString(R.string.point_today, PointCenter.todayEarned(this), PointCenter.DAILY_CAP)

        // 同步行：登录且有待同步才显示，文案带条数。
        val pending = PointCenter.pendingCount(this)
        val rowSync = findViewById<View>(R.id.rowPointSync)
        // An empty token is treated as logged out; the row and its click listener appear only with
        // a token and at least one pending entry.
        if (prefs.token.isEmpty() || pending <= 0) {
            rowSync.visibility = View.GONE
        } else {
            rowSync.visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvPointSync).text =
                getString(R.string.point_pending, pending) + " · " + getString(R.string.point_sync)
            rowSync.setOnClickListener { syncPoints() }
        }

        renderRules()
        renderRewards(rewards.ifEmpty { PointCenter.cachedRewards(this) })
        renderHistory()
    }

    /** 规则清单：每条一行，行间加分隔线。 */
    private fun renderRules() {
        val group = findViewById<LinearLayout>(R.id.groupPointRules)
        group.removeAllViews()
        val lines = listOf(
            getString(R.string.point_rule_correct, PointCenter.P_CORRECT),
            getString(R.string.point_rule_wrong, PointCenter.P_WRONG),
            getString(R.string.point_rule_streak, PointCenter.P_STREAK_BONUS5),
            getString(R.string.point_rule_course, PointCenter.P_COURSE),
            getString(R.string.point_rule_first, PointCenter.P_FIRST_OF_DAY)
        )
        // A divider goes before every row but the first, so dividers sit only between rules.
        lines.forEachIndexed { i, line ->
            if (i > 0) group.addView(makeDivider())
            group.addView(makeTextRow(line))
        }
        // 每日上限单独一行，弱化显示。
        group.addView(makeDivider())
        group.addView(makeTextRow(getString(R.string.point_rule_cap, PointCenter.DAILY_CAP), muted = true))
    }

    /**
     * Muted rows use the secondary text colour; both kinds get 16dp horizontal and 11dp vertical
     * padding.
     */
    private fun makeTextRow(text: String, muted: Boolean = false): TextView =
        TextView(this).apply {
            this.text = text
            textSize = 13f
            setTextColor(ContextCompat.getColor(this@PointActivity, if (muted) R.color.text_sub else R.color.text_main))
            setPadding(dp(16), dp(11), dp(16), dp(11))
        }

    private fun makeDivider(): View = View(this).apply {
        setBackgroundColor(0xFFF1F3F7.toInt())
        // One dp tall, full width, inset 16dp at each end.
        layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, dp(1)
        ).apply { marginStart = dp(16); marginEnd = dp(16) }
    }

    /**
     * Clears the container and rebuilds it; an empty list shows a single placeholder row instead
     * of reward items.
     */
    private fun renderRewards(list: List<Reward>) {
        val container = findViewById<LinearLayout>(R.id.llRewards)
        container.removeAllViews()
        if (list.isEmpty()) {
            // 空态文本自带白色底和外边距。
            container.addView(makeTextRow(getString(R.string.point_shop_empty)).apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply { marginStart = dp(12); marginEnd = dp(12); topMargin = dp(8) }
                setBackgroundColor(0xFFFFFFFF.toInt())
                setPadding(dp(16), dp(18), dp(16), dp(18))
            })
            return
        }
        val inflater = layoutInflater
        list.forEach { r ->
            val item = inflater.inflate(R.layout.item_reward, container, false)
            item.findViewById<TextView>(R.id.tvRewardCategory).text =
                r.category.ifBlank { "福利" }
            item.findViewById<TextView>(R.id.tvRewardTitle).text = r.title
            item.findViewById<TextView>(R.id.tvRewardSub).text =
                r.subtitle.ifBlank { if (r.soldOut) getString(R.string.point_sold_out) else "" }
            item.findViewById<TextView>(R.id.tvRewardCost).text =
                getString(R.string.point_cost, r.cost)
            // Every item is tappable; confirmRedeem rechecks login, stock and balance before
            // opening the dialog.
            item.setOnClickListener { confirmRedeem(r) }
            container.addView(item)
        }
    }

    private fun renderHistory() {
        val container = findViewById<LinearLayout>(R.id.llPointHistory)
        container.removeAllViews()
        // Asks PointCenter for history with 40 as the limit.
        val entries = PointCenter.history(this, 40)
        if (entries.isEmpty()) {
            container.addView(makeTextRow(getString(R.string.point_history_empty), muted = true))
            return
        }
        val inflater = layoutInflater
        entries.forEachIndexed { i, e ->
            if (i > 0) container.addView(makeDivider())
            val row = inflater.inflate(R.layout.item_point_entry, container, false)
            row.findViewById<TextView>(R.id.tvEntryReason).text = e.reason
            row.findViewById<TextView>(R.id.tvEntryTime).text = timeText(e.ts)
            row.findViewById<TextView>(R.id.tvEntryDelta).text =
                getString(R.string.point_history_delta, e.delta)
            container.addView(row)
        }
    }

    /**
     * Entries from the same calendar day show as hour:minute, other days as month-day. For
     * example, 9:05 today gives "09:05" and 9:05 on 3 March of another day gives "03-03".
     */
    private fun timeText(ts: Long): String {
        val now = Calendar.getInstance()
        val c = Calendar.getInstance().apply { timeInMillis = ts }
        return if (now.get(Calendar.YEAR) == c.get(Calendar.YEAR) &&
            now.get(Calendar.DAY_OF_YEAR) == c.get(Calendar.DAY_OF_YEAR)
        ) {
            String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE))
        } else {
            // Calendar.MONTH is zero-based, hence the +1.
            String.format("%02d-%02d", c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH))
        }
    }

    // ---- 远端拉取 ----
    private fun refreshRemote() {
        Thread {
            val resp = ApiClient.rewardList(this)
            // arr is null when code is not 0 or when data is missing or not an array.
            val arr = if (resp.optInt("code") == 0) resp.optJSONArray("data") else null
            // 拉取成功时写入本地缓存；code==0 以外一律视为拉取失败，改用旧缓存。
            if (arr != null) PointCenter.cacheRewards(this, arr)
            runOnUiThread {
                // The request may outlive the screen; touching views after finish or destroy is
                // skipped.
                if (isFinishing || isDestroyed) return@runOnUiThread
                // A failed fetch still replaces rewards, with the cached list.
                rewards = if (arr != null) parseRewards(arr) else PointCenter.cachedRewards(this)
                renderRewards(rewards)
            }
        }.start()
    }

    private fun parseRewards(arr: JSONArray): List<Reward> {
        val list = mutableListOf<Reward>()
        for (i in 0 until arr.length()) {
            // Elements that are not JSON objects are skipped rather than failing the whole list.
            val o = arr.optJSONObject(i) ?: continue
            list.add(
                Reward(
                    id = o.optInt("id"),
                    title = o.optString("title"),
                    subtitle = o.optString("subtitle"),
                    category = o.optString("category"),
                    cost = o.optInt("cost"),
                    stock = o.optInt("stock"),
                    status = o.optInt("status", 1)
                )
            )
        }
        return list
    }

    // ---- 同步 ----
    private fun syncPoints() {
        // The pending batch is read once here; its ids are the fallback accepted set if the server
        // does not list them.
        val batch = PointCenter.pending(this)
        if (batch.isEmpty()) {
            toast(getString(R.string.point_sync_none)); return
        }
        // Each entry is sent with its id, so the server can report exactly which ones it took.
        val entries = JSONArray().apply {
            batch.forEach { e ->
                put(JSONObject().apply {
                    put("id", e.id); put("delta", e.delta)
                    put("reason", e.reason); put("ts", e.ts)
                })
            }
        }
        Thread {
            val resp = ApiClient.pointSync(this, entries)
            runOnUiThread {
                if (isFinishing || isDestroyed) return@runOnUiThread
                if (resp.optInt("code") == 0) {
                    val data = resp.optJSONObject("data")
                    // 服务端回了 accepted 时只标记其中的条目，否则视为全部接受。
                    val arrAccepted = data?.optJSONArray("accepted")
                    val accepted = if (arrAccepted != null) {
                        (0 until arrAccepted.length()).map { arrAccepted.optString(it) }.toSet()
                    } else {
                        // For example, a batch with ids a, b and c and a response without accepted
                        // marks all three synced.
                        batch.map { it.id }.toSet()
                    }
                    PointCenter.markSynced(this, accepted)
                    // -1 stands for no balance returned. The server balance replaces the local one
                    // only when every local entry is synced. If 2 of 3 were accepted, one stays
                    // pending and the local balance is kept, so unsent points are not lost.
                    val balance = data?.optInt("balance", -1) ?: -1
                    if (balance >= 0 && PointCenter.pendingCount(this) == 0) {
                        PointCenter.overrideBalance(this, balance)
                    }
                    // The count is the size of the accepted set, which comes from the server when
                    // it sends one.
                    toast(getString(R.string.point_synced, accepted.size))
                    renderLocal()
                } else {
                    toast(getString(R.string.point_sync_fail, resp.optString("msg")))
                }
            }
        }.start()
    }

    // ---- 兑换 ----
    private fun confirmRedeem(r: Reward) {
        // Checks run in order: login, stock, then balance.
        if (prefs.token.isEmpty()) {
            toast(getString(R.string.point_shop_login)); return
        }
        if (r.soldOut) {
            toast(getString(R.string.point_sold_out)); return
        }
        val balance = PointCenter.balance(this)
        if (balance < r.cost) {
            // The toast shows the shortfall; a cost of 500 against a balance of 320 reports 180.
            toast(getString(R.string.point_not_enough, r.cost - balance)); return
        }
        val input = EditText(this).apply {
            hint = getString(R.string.point_contact_hint)
            isSingleLine = true
            setPadding(dp(14), dp(12), dp(14), dp(12))
        }
        val wrap = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(22), dp(8), dp(22), dp(4))
            addView(input)
        }
        AlertDialog.Builder(this)
            .setTitle(r.title)
            .setMessage(getString(R.string.point_redeem_confirm, r.cost, r.title))
            .setView(wrap)
            .setPositiveButton(R.string.point_redeem) { _, _ ->
                val contact = input.text.toString().trim()
                // An empty contact only shows a toast; the button still closes the dialog, so the
                // user must tap the reward again.
                if (contact.isEmpty()) { toast(getString(R.string.point_contact_empty)); return@setPositiveButton }
                doRedeem(r, contact)
            }
            .setNegativeButton(R.string.me_child_cancel, null)
            .show()
    }

    private fun doRedeem(r: Reward, contact: String) {
        Thread {
            val resp = ApiClient.rewardRedeem(this, r.id, contact)
            runOnUiThread {
                if (isFinishing || isDestroyed) return@runOnUiThread
                if (resp.optInt("code") == 0) {
                    // A returned non-negative balance replaces the local one; without it, the
                    // local balance stays unchanged here.
                    val balance = resp.optJSONObject("data")?.optInt("balance", -1) ?: -1
                    if (balance >= 0) PointCenter.overrideBalance(this, balance)
                    toast(getString(R.string.point_redeem_ok))
                    renderLocal()
                    // Fetches the reward list again so that stock changes after the redemption
                    // appear.
                    refreshRemote()
                } else {
                    toast(getString(R.string.point_redeem_fail, resp.optString("msg")))
                }
            }
        }.start()
    }

    private fun toast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

    /**
     * Converts dp to pixels by truncation, never below 1. At density 2.75, 11dp gives 30 pixels,
     * and 0dp is raised to 1.
     */
    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt().coerceAtLeast(1)
}
