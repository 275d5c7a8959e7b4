package com.torravik.antidrug.core

/** 一名孩子（本地档案）。 */
data class Child(
    val id: String,
    val name: String,
    val grade: String,   // 年级
    val color: Int,
)
