/*
 * Keeps a fixed map of promotion slots keyed by string and binds them to containers on the
 * settings page. bind hides a container when its key is unknown or the adEnabled preference is
 * off. Otherwise it fills the badge, title, description and call-to-action views and makes the
 * whole container open the slot's URL. bindAll links the three settings containers to their keys.
 * open launches a view intent and shows a toast when no app can handle it.
 */
package com.torravik.antidrug.core

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.torravik.antidrug.R

/**
 * 设置页的推广位：每个推广位键对应一组文案，点击用浏览器打开推广页。
 */
object AdSlots {

    /** 一个推广位 = 键 + 角标 + 标题 + 描述 + 按钮文案 + 跳转地址 */
    data class Slot(val key: String, val badgeRes: Int, val title: String, val desc: String, val cta: String, val url: String)

    /**
     * Lookups use the map keys, which must match the keys passed in bindAll; the key stored inside
     * each Slot only repeats them.
     */
    private val SLOTS = mapOf(
        "settings_top" to Slot("settings_top", R.string.ad_badge_recommend,
            title = "启明英语 · 每天 10 分钟自然拼读",
            desc = "和护学同一套账号，词书与生词本直接同步，跟读打分走的是同一条语音链路。",
            cta = "去看看", url = "https://en.qiming.example/site/"),
        "settings_mid" to Slot("settings_mid", R.string.ad_badge_recommend,
            title = "启明TV · 客厅里的儿童内容",
            desc = "只留商业儿童 IP，影视、游戏与变现入口已下架。",
            cta = "了解", url = "https://tv.qiming.example/"),
        "settings_bottom" to Slot("settings_bottom", R.string.ad_badge_recommend,
            title = "题库征集 · 你手上那套好题，别的家长也需要",
            desc = "整理成 JSON 传到题库广场，审核通过后所有家庭都能一键启用，作者署名保留。",
            cta = "去上传", url = "https://qiming.example/"),
    )

    /**
     * Returns null for an unknown key.
     */
    fun slot(key: String) = SLOTS[key]

    /** 把推广位绑定到一个容器视图上；推广开关关闭时整块消失 */
    fun bind(container: View?, key: String) {
        if (container == null) return
        val ctx = container.context
        val slot = SLOTS[key]
        // The preference is read again on every bind, so binding after a toggle shows or hides the
        // block.
        if (slot == null || !Prefs.get(ctx).adEnabled) {
            container.visibility = View.GONE
            return
        }
        container.visibility = View.VISIBLE
        // Every text view is optional: a layout that lacks one of these ids skips that field
        // instead of failing.
        container.findViewById<TextView>(R.id.tvAdBadge)?.setText(slot.badgeRes)
        container.findViewById<TextView>(R.id.tvAdTitle)?.text = slot.title
        container.findViewById<TextView>(R.id.tvAdDesc)?.text = slot.desc
        container.findViewById<TextView>(R.id.tvAdCta)?.text = slot.cta
        container.setOnClickListener { open(ctx, slot.url) }
    }

    /** 一次性绑定设置页的全部推广位 */
    fun bindAll(root: View) {
        bind(root.findViewById(R.id.adTop), "settings_top")
        bind(root.findViewById(R.id.adMid), "settings_mid")
        bind(root.findViewById(R.id.adBottom), "settings_bottom")
    }

    fun open(ctx: Context, url: String) {
        try {
            ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (_: Exception) {
            Toast.makeText(ctx, R.string.me_no_browser, Toast.LENGTH_SHORT).show()
        }
    }
}
