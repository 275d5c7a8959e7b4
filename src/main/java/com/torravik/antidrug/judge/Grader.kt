package com.torravik.antidrug.judge

// SKELETON: replaced by the real implementation
object Grader {
    fun judgeFill(input: String, answers: List<String>): Boolean = false
    fun judgeMath(input: String, answers: List<String>): Boolean = false
    fun judgeSentenceFix(input: String, answers: List<String>): Boolean = false
}
