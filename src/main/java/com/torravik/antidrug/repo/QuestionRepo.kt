/*
 * Picks a random question from the enabled packs, and keeps two pieces of state across calls: the
 * lazily created database and the id of the last question handed out. nextQuestion narrows the
 * pool by grade, usability, enabled types, speech and level. Each narrowing after the grade step
 * is dropped when it would leave nothing, so null comes only from no matching pack or no usable
 * question. Every public method reaches the database through getDb, so callers need no separate
 * init call. The remaining methods list and count grades, record answers, and move packs to and
 * from JSON text.
 */
package com.torravik.antidrug.repo

import android.content.Context

import com.torravik.antidrug.core.Prefs
import com.torravik.antidrug.model.QType
import com.torravik.antidrug.model.Question
import com.torravik.antidrug.model.QuestionPack

import java.util.Random

/**
 * 题库总仓库：随机抽题。
 * 数据库在首次使用时通过 [init] 懒加载。
 */
object QuestionRepo {
    @Volatile private var db: QuestionDb? = null
    private val random = Random()

    /**
     * Overwritten after every pick so the next call can skip it, and shared by all callers of
     * nextQuestion.
     */
    @Volatile private var lastQuestionId: String = ""

    /** 字符串年级序号排序："三年级上"<"三年级下"<"四年级上"...，无法解析时按字典序 */
    private val gradeComparator = Comparator<String> { a, b ->
        val pa = parseGrade(a); val pb = parseGrade(b)
        // Two parsed grades compare by number, then by term, e.g. (3,2) against (4,1) gives -1; if
        // either side fails to parse, both fall back to plain string order.
        if (pa != null && pb != null)
            if (pa.first != pb.first) pa.first - pb.first else pa.second - pb.second
        else a.compareTo(b)
    }

    /**
     * Keys are one or two characters long, matching the one-or-two-character group captured in
     * parseGrade.
     */
    private val CN_NUM = mapOf(
        "一" to 1, "二" to 2, "三" to 3, "四" to 4, "五" to 5,
        "六" to 6, "七" to 7, "八" to 8, "九" to 9, "十" to 10,
        "十一" to 11, "十二" to 12,
    )

    /**
     * Keeps the application context rather than the caller's, so this singleton holds no
     * short-lived context.
     */
    fun init(context: Context) {
        if (db == null) {
            synchronized(this) {
                if (db == null) db = QuestionDb(context.applicationContext)
            }
        }
    }

    /**
     * The non-null assertion holds because init has just assigned db if it was unset.
     */
    private fun getDb(context: Context): QuestionDb {
        init(context)
        return db!!
    }

    /**
     * 随机出一道题。
     * 只从已启用且年级匹配（年级过滤非空时）的题包抽题。
     * @param context Android Context
     * @param pkg 未使用
     * @param gradeFilter 年级过滤；为 null 时使用设置里的年级
     * @param avoidSpeak 尽量不出语音题
     * @param maxLevel 最高难度等级
     * @param avoidId 尽量排除的题ID（立即重抽用）
     */
    fun nextQuestion(
        context: Context,
        pkg: String = "",
        gradeFilter: String? = null,
        avoidSpeak: Boolean = false,
        maxLevel: Int = 5,
        avoidId: String = "",
    ): Question? {
        val prefs = Prefs.get(context)

        // 过滤年级：参数 gradeFilter 为 null 时使用设置里的年级
        val effectiveGrade = gradeFilter ?: prefs.gradeFilter

        // A blank filter lets every pack through, and a blank pack grade passes any filter.
        val enabledPacks = getDb(context).enabledPacks()
        val packs = enabledPacks
            .filter { pack ->
                // 空 grade 表示全部年级通用，匹配任何 filter；有 grade 的包要求匹配
                effectiveGrade.isBlank() || pack.grade.isBlank() || pack.grade == effectiveGrade
            }

        if (packs.isEmpty()) return null

        var pool = getDb(context).questionsOf(packs.map { it.id })
            .filter { it.isUsable }

        // 按题型设置过滤；过滤后为空则放宽类型限制
        val allowed = allowedTypes(prefs)
        // A narrowing is kept only when it is non-empty; e.g. with every subject switched off,
        // allowed is empty and this filter is skipped instead of leaving no questions.
        val byType = pool.filter { it.type.code in allowed }
        if (byType.isNotEmpty()) pool = byType

        // 尽量排除语音题；过滤后为空则保留原题池
        if (avoidSpeak) {
            val noSpeak = pool.filter { !it.type.isSpeak }
            if (noSpeak.isNotEmpty()) pool = noSpeak
        }
        // With the same relaxation, if every question is above maxLevel, harder questions are
        // still offered.
        val byLevel = pool.filter { it.level <= maxLevel }
        if (byLevel.isNotEmpty()) pool = byLevel

        // Reached only when the matching packs hold no usable question, since the relaxed filters
        // never empty a non-empty pool.
        if (pool.isEmpty()) return null

        // 排除上一题（避免连续重复）和指定题ID（立即重抽用）
        var candidates = pool.filter { it.id != lastQuestionId && it.id != avoidId }
        // Example: a pool of one question that was also the last one falls through here and is
        // returned again.
        if (candidates.isEmpty()) {
            // 全被排除了，放宽只排除 avoidId，仍为空则用整个题池
            candidates = pool.filter { it.id != avoidId }
            if (candidates.isEmpty()) candidates = pool
        }

        // candidates is non-empty at this point, so nextInt gets a positive bound.
        val q = candidates[random.nextInt(candidates.size)]
        lastQuestionId = q.id
        return q
    }

    /**
     * Maps each subject switch in settings to its type codes; with all switches off the set is
     * empty.
     */
    private fun allowedTypes(prefs: Prefs): Set<String> {
        val set = mutableSetOf<String>()
        if (prefs.enableEnglish) {
            set += QType.EN_WORD.code
            set += QType.EN_MEANING.code
            set += QType.PASSAGE_FILL_EN.code
        }
        if (prefs.enableChinese) {
            set += QType.POEM_FILL.code
            set += QType.POEM_AUTHOR.code
            set += QType.PASSAGE_FILL_CN.code
            set += QType.SENTENCE_FIX.code
        }
        if (prefs.enableMath) {
            set += QType.MATH_APP.code
        }
        if (prefs.enableSpeak) {
            set += QType.SPEAK_CN.code
            set += QType.SPEAK_EN.code
        }
        return set
    }

    /** 答题结果写回数据库 */
    fun recordResult(context: Context, q: Question, correct: Boolean) {
        // A question with a blank id has nothing to attach a result to, so it is skipped.
        if (q.id.isBlank()) return
        getDb(context).recordResult(q.id, correct)
    }

    /** 已启用题包的年级列表（去重排序） */
    fun availableGrades(context: Context): List<String> {
        val set = linkedSetOf<String>()
        var hasAny = false
        // The set drops grades repeated across several packs.
        getDb(context).enabledPacks().forEach { pack ->
            if (pack.grade.isBlank()) hasAny = true
            else set.add(pack.grade)
        }
        val sorted = set.sortedWith(gradeComparator)
        // grade="" 表示全部年级通用，追加空字符串选项
        return if (hasAny) sorted + "" else sorted
    }

    /** 解析年级字符串 → (年级数字, 1=上/2=下)：三年级上→(3,1) 四年级下→(4,2) */
    private fun parseGrade(g: String): Pair<Int, Int>? {
        // Anchored at the start, so text after 上 or 下 is ignored; unknown numerals or other forms
        // give null and fall back to string order.
        val m = Regex("^(..?)年级([上下])").find(g) ?: return null
        val num = CN_NUM[m.groupValues[1]] ?: return null
        return num to if (m.groupValues[2] == "上") 1 else 2
    }

    /** 统计已启用题包各年级题量（年级 -> 题量） */
    fun countByGrade(context: Context): Map<String, Int> {
        // Packs with a blank grade are grouped under the empty key, and each group sums the
        // question counts of its packs.
        return getDb(context).enabledPacks()
            .groupBy { it.grade }
            .mapValues { (_, packs) ->
                packs.sumOf { getDb(context).questionCount(it.id) }
            }
    }

    // ---- importPack / exportPack ----

    fun importPack(context: Context, jsonText: String): String? {
        // Gives null on any parse or save exception, when fromJson rejects the object, or when the
        // pack has no questions; otherwise the pack name.
        return try {
            val obj = org.json.JSONObject(jsonText)
            val pack = QuestionPack.fromJson(obj) ?: return null
            if (pack.questions.isEmpty()) return null
            // Saved with source "local", which the seed step's enabling pass does not touch.
            getDb(context).savePack(pack, "local")
            pack.name
        } catch (_: Exception) { null }
    }

    fun exportPack(context: Context, packId: String): String? {
        // An unknown id gives null; the export carries the pack's questions as read from the
        // database.
        val pack = getDb(context).listPacks().firstOrNull { it.id == packId } ?: return null
        val full = pack.copy(questions = getDb(context).questionsOf(listOf(packId)))
        return full.toJson().toString()
    }

    fun shareFileName(context: Context, packId: String): String {
        val pack = getDb(context).listPacks().firstOrNull { it.id == packId }
        val name = pack?.name ?: "pack"
        // Uses at most the first 8 characters of the id, e.g. id "abcdef123456" gives
        // "<name>_abcdef12.json".
        return "${name}_${packId.take(8)}.json"
    }

    fun importFromFile(context: Context, file: java.io.File): String? {
        return try {
            // Read failures and import failures both end as null.
            val text = file.readText()
            importPack(context, text)
        } catch (_: Exception) { null }
    }
}
