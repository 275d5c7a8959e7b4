/*
 * Stores the child profiles as a JSON array and the selected child's id as a plain string in
 * private preferences, and keeps that selection in step with the grade filter held in Prefs. Each
 * public entry point first calls ensure, so the list is never empty and the first child is built
 * from the current filter. Changes rewrite the whole list. Switching, editing the active child or
 * removing it copy that child's grade into the filter, while reconcile can push the filter into
 * the active child.
 */
package com.torravik.antidrug.core

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/**
 * 孩子管理：本地保存的“孩子列表 + 当前孩子”。
 *
 *  - 列表与当前选中 id 存于 App 私有 SharedPreferences；
 *  - 首次使用（没有任何孩子）才用当前年级生成一名“孩子”；
 *  - 切换、编辑当前孩子或删除当前孩子时，年级筛选跟随当前选中孩子。
 */
object ChildStore {

    private const val SP_NAME = "antidrug_children"
    private const val KEY_LIST = "children"
    private const val KEY_ACTIVE = "active_id"

    private val COLORS = intArrayOf(
        0xFF2E6BE6.toInt(), 0xFF16A34A.toInt(), 0xFFF59E0B.toInt(),
        0xFFDB2777.toInt(), 0xFF7C3AED.toInt(), 0xFF0891B2.toInt(),
    )

    private fun sp(ctx: Context) =
        ctx.applicationContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)

    /**
     * IDs are "c", then the epoch milliseconds in base 36, then a random number below 65535 in
     * hex.
     */
    private fun newId(): String =
        "c" + System.currentTimeMillis().toString(36) +
            ((Math.random() * 65535).toInt().toString(16))

    // ---------------- 内部读写 ----------------

    private fun read(ctx: Context): MutableList<Child> {
        val out = mutableListOf<Child>()
        // A missing key yields an empty list, which ensure treats as first use.
        val raw = sp(ctx).getString(KEY_LIST, null) ?: return out
        try {
            val arr = JSONArray(raw)
            for (i in 0 until arr.length()) {
                val o = arr.optJSONObject(i) ?: continue
                // Entries without an id are dropped. A blank name falls back to the default label,
                // and a missing color falls back to the first palette entry.
                val id = o.optString("id"); if (id.isEmpty()) continue
                out.add(
                    Child(
                        id = id,
                        name = o.optString("name").ifBlank { "孩子" },
                        grade = o.optString("grade"),
                        color = o.optInt("color", COLORS[0]),
                    )
                )
            }
        } catch (e: Exception) {
            // 损坏则按空处理
        }
        return out
    }

    private fun write(ctx: Context, list: List<Child>) {
        val arr = JSONArray()
        for (c in list) arr.put(JSONObject().apply {
            put("id", c.id); put("name", c.name); put("grade", c.grade); put("color", c.color)
        })
        // apply writes in the background, and the whole list replaces the stored value each time.
        sp(ctx).edit().putString(KEY_LIST, arr.toString()).apply()
    }

    // ---------------- 对外 API ----------------

    /** 返回孩子列表；若从未建过则**仅用当前年级创建第一名孩子**。 */
    fun ensure(ctx: Context): List<Child> {
        var list = read(ctx)
        if (list.isEmpty()) {
            // The first child takes the current grade filter, or the fixed default grade when the
            // filter is blank.
            val grade = Prefs.get(ctx).gradeFilter.ifBlank { "三年级上" }
            val first = Child(newId(), "孩子", grade, COLORS[0])
            list = mutableListOf(first)
            write(ctx, list)
            // 第一次也落盘选中，确保 activeId 稳定
            sp(ctx).edit().putString(KEY_ACTIVE, first.id).commit()
        }
        // 容错：选中 id 缺失时，定到第一名孩子
        if (activeId(ctx).isEmpty()) {
            // Only an empty id is repaired here; an id that points at no child is handled by
            // active falling back to the first child.
            sp(ctx).edit().putString(KEY_ACTIVE, list.first().id).apply()
        }
        return list
    }

    private fun activeId(ctx: Context): String = sp(ctx).getString(KEY_ACTIVE, "") ?: ""

    /** 当前孩子（走 ensure 兜底，确保非空；选中 id 无效时取第一名）。 */
    fun active(ctx: Context): Child {
        val list = ensure(ctx)
        val id = activeId(ctx)
        return list.firstOrNull { it.id == id } ?: list.first()
    }

    /** 切换当前孩子：提交落盘 + 同步年级。 */
    fun setActive(ctx: Context, id: String) {
        val list = ensure(ctx)
        // An unknown id leaves both the selection and the grade filter untouched.
        val target = list.firstOrNull { it.id == id } ?: return
        sp(ctx).edit().putString(KEY_ACTIVE, id).commit()
        Prefs.get(ctx).gradeFilter = target.grade
    }

    /** 新增或更新一名孩子（id 已存在则覆盖）。编辑当前孩子时同步年级。 */
    fun save(ctx: Context, child: Child) {
        val list = ensure(ctx).toMutableList()
        val idx = list.indexOfFirst { it.id == child.id }
        // An existing id is replaced in place so the order is kept; otherwise the child is
        // appended.
        if (idx >= 0) list[idx] = child else list.add(child)
        write(ctx, list)
        if (child.id == activeId(ctx)) Prefs.get(ctx).gradeFilter = child.grade
    }

    /** 新增一名孩子。返回新建孩子。 */
    fun add(ctx: Context, name: String, grade: String): Child {
        val list = ensure(ctx).toMutableList()
        // Colors cycle by the count before adding: with six colors and seven children, the new one
        // gets index 7 % 6 = 1. The new child does not become active.
        val c = Child(newId(), name.ifBlank { "孩子" }, grade, COLORS[list.size % COLORS.size])
        list.add(c)
        write(ctx, list)
        return c
    }

    /** 删除孩子（至少保留一名）。删除当前孩子后自动切到第一名。 */
    fun remove(ctx: Context, id: String): Boolean {
        val list = ensure(ctx).toMutableList()
        // The size is checked before removal, so with two children one can be removed and one
        // remains. With a single child nothing is removed and false is returned.
        if (list.size <= 1) return false
        // An id that matches no child still returns true and rewrites nothing.
        if (!list.removeAll { it.id == id }) return true
        write(ctx, list)
        if (activeId(ctx) == id) {
            sp(ctx).edit().putString(KEY_ACTIVE, list.first().id).commit()
            Prefs.get(ctx).gradeFilter = list.first().grade
        }
        return true
    }

    /**
     * 对齐年级筛选与当前孩子：筛选为空时取当前孩子的年级；
     * 两者不同时以筛选年级更新当前孩子的档案。
     */
    fun reconcile(ctx: Context) {
        val current = active(ctx)
        val gf = Prefs.get(ctx).gradeFilter
        // A blank filter is filled from the active child's grade, unless that grade is blank too.
        // A differing non-blank filter wins and overwrites the child's grade, and save then writes
        // the same value back to the filter.
        if (gf.isBlank()) {
            // 筛选为空：以当前孩子的年级为准
            if (current.grade.isNotBlank()) Prefs.get(ctx).gradeFilter = current.grade
        } else if (gf != current.grade) {
            // 筛选年级不同：只改当前孩子的档案
            save(ctx, current.copy(grade = gf))
        }
    }

    /** 孩子对应的显示色。 */
    fun colorOf(child: Child): Int = child.color
}
