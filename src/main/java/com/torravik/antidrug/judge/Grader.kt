package com.torravik.antidrug.judge

/**
 * 判分：填空 / 病句修改按规范化后的文本比较，数学比较数值；answers 中任一个对上即算对。
 * 朗读按音节比较（同音字算对）。
 */
object Grader {

    /** 全角转半角、转小写 */
    private fun half(s: String): String =
        s.map { if (it in '\uFF01'..'\uFF5E') it - 0xFEE0 else if (it == '\u3000') ' ' else it }.joinToString("").lowercase()

    /** 再去掉空格与标点，只留字母和数字 */
    private fun norm(s: String): String = half(s).filter { it.isLetterOrDigit() }

    fun judgeFill(input: String, answers: List<String>): Boolean {
        val n = norm(input)
        return n.isNotEmpty() && answers.any { norm(it) == n }
    }

    /** 取写下的第一个数（可带单位、句号），与每个答案里的数比较；9 与 9.0 相等 */
    fun judgeMath(input: String, answers: List<String>): Boolean {
        val v = number(input) ?: return false
        return answers.any { number(it)?.compareTo(v) == 0 }
    }

    private fun number(s: String) = Regex("""-?\d+(\.\d+)?""").find(half(s))?.value?.toBigDecimal()

    /** 病句修改：忽略标点与空格后与任一参考答案一致 */
    fun judgeSentenceFix(input: String, answers: List<String>): Boolean = judgeFill(input, answers)

    /** share (0.0..1.0) of target syllables matched by the spoken text, homophones equal */
    fun speakScore(spoken: String, target: String): Double {
        val t = units(target); val s = units(spoken)
        if (t.isEmpty()) return 0.0
        // 最长公共子序列：两处读音有交集（多音字任一读音）即算对上
        val dp = Array(t.size + 1) { IntArray(s.size + 1) }
        for (i in t.indices) for (j in s.indices) {
            dp[i + 1][j + 1] = if (t[i].any { it in s[j] }) dp[i][j] + 1 else maxOf(dp[i][j + 1], dp[i + 1][j])
        }
        return dp[t.size][s.size].toDouble() / t.size
    }

    /** 每个汉字 → 它的全部读音；英文单词 → 单词本身 */
    private fun units(text: String): List<Set<String>> =
        Regex("""[\u4E00-\u9FFF]|[a-z0-9']+""").findAll(half(text)).map { m ->
            if (PinyinMap.isHan(m.value[0])) PinyinMap.syllableVariants(m.value).toSet() else setOf(m.value)
        }.toList()
}
