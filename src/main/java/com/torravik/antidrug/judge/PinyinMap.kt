/*
 * Maps Han characters to their pinyin readings and derives matching keys from text: initial
 * letters, a space-separated syllable string built from each character's first reading, and every
 * reading combination, capped at 2000. The mapping loads once, lazily, on the first lookup. It is
 * read from app assets when a context is set, otherwise from the classpath, and stays empty if
 * both fail. Every conversion drops characters outside the 0x4E00–0x9FFF range and keeps unmapped
 * Han characters as themselves.
 */
package com.torravik.antidrug.judge

import android.content.Context

/**
 * 汉字→拼音映射，数据来自 pinyin_map.txt。
 *
 * 一个汉字可能有多个读音，全部放在 value 列表里（用于多音字匹配）。
 */
object PinyinMap {

    /**
     * 由 [init] 注入的 Application Context，让 PinyinMap 能访问 assets。
     */
    @Volatile var contextRef: Context? = null

    /**
     * Must run before the first readings, initials, syllables, syllableVariants or size call,
     * because the lazy map reads contextRef only once and never reloads.
     */
    fun init(ctx: Context) {
        contextRef = ctx.applicationContext
    }

    /**
     * 懒加载词典：第一次访问时从 assets/pinyin_map.txt 读取。
     * 每行形如 `字=拼音1,拼音2,...`；以 `#` 开头的是注释；空行忽略。
     */
    private val map: Map<Char, List<String>> by lazy { load() }

    private fun load(): Map<Char, List<String>> {
        // Sized ahead for a dictionary of several thousand characters so the map rarely rehashes
        // while loading.
        val m = HashMap<Char, List<String>>(8000)
        // 尝试 1：从 assets 读
        val lines = try {
            contextRef?.assets?.open("pinyin_map.txt")?.use { input ->
                input.bufferedReader(Charsets.UTF_8).readLines()
            }
        } catch (e: Exception) {
            // Any failure to open or read the asset falls through to the classpath attempt below.
            null
        }
        // 尝试 2：assets 读不到时从 classpath 读
        val data = lines ?: try {
            javaClass.classLoader
                ?.getResourceAsStream("pinyin_map.txt")
                ?.use { it.bufferedReader(Charsets.UTF_8).readLines() }
        } catch (e: Exception) {
            null
        }

        data?.forEach { rawLine ->
            val line = rawLine.trim()
            if (line.isEmpty() || line.startsWith("#")) return@forEach
            val eq = line.indexOf('=')
            // Skips lines with no '=' or with '=' first. The key is only line[0], so any further
            // characters before '=' are ignored.
            if (eq <= 0) return@forEach
            val ch = line[0]
            // For example, "行= xing, hang," gives [xing, hang]. A line whose list ends up empty is
            // skipped, and a later line for the same character replaces an earlier one.
            val pyList = line.substring(eq + 1).split(",").map { it.trim() }
                .filter { it.isNotEmpty() }
            if (pyList.isNotEmpty()) m[ch] = pyList
        }
        return m
    }

    /** 返回某字的所有可能读音；若无映射返回空列表。 */
    fun readings(ch: Char): List<String> = map[ch] ?: emptyList()

    /**
     * 将文本中的汉字转为"无分隔声母串"，例如：
     *   "华命册" → "hmc"
     *   "花名册" → "hmc"
     * 非汉字字符会被丢弃。
     *
     * 注意：这是**取第一个读音**的转换，多音字在此不处理（多音字见 `syllableVariants`）。
     */
    fun initials(text: String): String {
        val sb = StringBuilder()
        for (c in text) {
            if (isHan(c)) {
                val rd = readings(c)
                if (rd.isEmpty()) {
                    // 没查到读音：保留汉字本身
                    sb.append(c)
                } else {
                    // Takes only the first letter, so a reading such as zhang contributes just z.
                    sb.append(rd[0].first())
                }
            }
        }
        return sb.toString()
    }

    /**
     * 把文本中的汉字切成以空格分隔的"音节串"（syllable），例如：
     *   "华命册" → "hua ming ce"
     *   "花名册" → "hua ming ce"
     * 非汉字字符会被丢弃；不同汉字若音节相同 → 音节串相同。
     */
    fun syllables(text: String): String {
        val sb = StringBuilder()
        for (c in text) {
            if (isHan(c)) {
                // An unmapped Han character is kept as itself in place of a syllable.
                val rd = readings(c).firstOrNull() ?: c.toString()
                // 每个汉字读音后面加一个空格，组合时天然分隔
                sb.append(rd).append(' ')
            }
        }
        return sb.toString().trim()
    }

    /**
     * 把文本切成**所有可能的音节串**（多音字枚举版）。
     *
     * 例如 "行"(hang/xing) / "长"(chang/zhang) 的每个读音都会被展开。
     *
     * 枚举规则：每个汉字的多音都展开，组合数限制在 2000 以内（防爆炸）。
     */
    fun syllableVariants(text: String): List<String> {
        // 按字把音节分组
        val perChar = mutableListOf<List<String>>()
        for (c in text) {
            if (isHan(c)) {
                val rd = readings(c)
                perChar.add(if (rd.isEmpty()) listOf(c.toString()) else rd)
            }
        }
        // Text with no Han characters yields one empty string, not an empty list.
        if (perChar.isEmpty()) return listOf("")
        var results: List<String> = listOf("")
        val cap = 2000
        for (alt in perChar) {
            val next = mutableListOf<String>()
            for (prefix in results) {
                for (a in alt) {
                    next.add("$prefix$a ")
                    // Three characters with two readings each grow the list 2 → 4 → 8. Once a
                    // round reaches 2000, its remaining prefixes are dropped, so only the first
                    // 2000 in reading order survive.
                    if (next.size >= cap) break
                }
                if (next.size >= cap) break
            }
            results = next
        }
        // Removes the trailing space that each appended syllable leaves.
        return results.map { it.trim() }
    }

    /** 是否汉字（基本平面 0x4E00–0x9FFF）。 */
    fun isHan(c: Char): Boolean = c.code in 0x4E00..0x9FFF

    /** 当前映射的字数。 */
    fun size(): Int = map.size
}
