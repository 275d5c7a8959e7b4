package com.torravik.antidrug.model

/**
 * 课程卡片：一块轻量级的知识点（标题、正文、图片、音频）。
 */
data class CourseCard(
    val title: String,
    val body: String,
    val image: String = "",   // 图片
    val audio: String = "",   // 音频
)
