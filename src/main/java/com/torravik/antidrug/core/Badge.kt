package com.torravik.antidrug.core

/** 徽章（成就）定义：进度由统计汇总函数计算 */
data class Badge(
    val id: String,
    val name: String,
    val desc: String,
    val emoji: String,
    val group: String,
    val target: Int,
    val progress: (BadgeStats) -> Int
)
