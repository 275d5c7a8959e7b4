package com.torravik.antidrug.judge

// SKELETON: replaced by the real implementation (keep these signatures)
object Grader {
    fun judgeFill(input: String, answers: List<String>): Boolean = false
    fun judgeMath(input: String, answers: List<String>): Boolean = false
    fun judgeSentenceFix(input: String, answers: List<String>): Boolean = false
    /** share (0.0..1.0) of target syllables matched by the spoken text, homophones equal */
    fun speakScore(spoken: String, target: String): Double = 0.0
}
