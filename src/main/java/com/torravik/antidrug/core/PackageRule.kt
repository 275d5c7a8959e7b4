package com.torravik.antidrug.core

import org.json.JSONObject

/**
 * 单个 app 的规则：白名单，或自己的出题间隔（<=0 表示沿用全局间隔）。
 */
data class PackageRule(
    val pkg: String,
    val isWhite: Boolean = false,
    val intervalMinutes: Int = 0,
) {
    fun toJson(): JSONObject = JSONObject().apply {
        put("pkg", pkg); put("isWhite", isWhite); put("intervalMinutes", intervalMinutes)
    }

    companion object {
        fun fromJson(o: JSONObject): PackageRule = PackageRule(
            pkg = o.getString("pkg"),
            isWhite = o.optBoolean("isWhite", false),
            intervalMinutes = o.optInt("intervalMinutes", 0),
        )
    }
}
