/*
 * Checks that the resource ids in the committed R class match what the runtime resolves by name.
 * definedInRes scans src/main/res and builds "type/name" keys from values entries, from other
 * resource files and from id references. The test walks every field of every nested R class,
 * checks only fields whose key is in that set, and compares each value with getIdentifier. More
 * than 20 checks are required, so a scan that finds nothing cannot pass.
 */
package com.torravik.antidrug

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** Every resource that res/ defines is packaged under the id that the committed R.java gives it. */
@RunWith(RobolectricTestRunner::class)
class ResourceIdTest : AppTest() {

    /** "type/name" of each resource defined under src/main/res */
    private fun definedInRes(): Set<String> {
        val out = HashSet<String>()
        // Captures the tag and the name attribute of each values entry.
        val typed = Regex("""<(string|color|dimen|style|bool|integer|string-array|array|plurals)\s[^>]*name="([^"]+)"""")
        File("src/main/res").walkTopDown().filter { it.isFile }.forEach { f ->
            val dir = f.parentFile.name
            if (dir.startsWith("values")) {
                // public.xml and ids.xml are skipped; ids still come from the @id scan below.
                if (f.name == "public.xml" || f.name == "ids.xml") return@forEach
                typed.findAll(f.readText()).forEach {
                    // string-array entries are keyed under array, the R class they live in, and
                    // dots in names become underscores as in R field names.
                    val t = if (it.groupValues[1] == "string-array") "array" else it.groupValues[1]
                    out += "$t/${it.groupValues[2].replace('.', '_')}"
                }
            } else {
                // For other files the type is the folder name before its qualifier and the name is
                // the file name before its first dot. For example, drawable-hdpi/ic_star.png gives
                // drawable/ic_star.
                out += "${dir.substringBefore('-')}/${f.name.substringBefore('.')}"
            }
            // Every @id/ or @+id/ reference in any XML file adds an id key, including references
            // from values files.
            if (f.name.endsWith(".xml")) Regex("""@\+?id/(\w+)""").findAll(f.readText()).forEach { out += "id/${it.groupValues[1]}" }
        }
        return out
    }

    @Test
    fun packagedIdsMatchCommittedR() {
        val ctx = RuntimeEnvironment.getApplication()
        val defined = definedInRes()
        var checked = 0
        for (cls in R::class.java.declaredClasses) {
            val type = cls.simpleName
            for (f in cls.declaredFields) {
                if ("$type/${f.name}" !in defined) continue
                // Style fields use underscores where the resource name has dots, so the name is
                // turned back for lookup. For example, Theme_App is looked up as Theme.App.
                val name = if (type == "style") f.name.replace('_', '.') else f.name
                assertEquals("$type/$name", f.getInt(null), ctx.resources.getIdentifier(name, type, ctx.packageName))
                checked++
            }
        }
        // Guards against the filter letting nothing through, which would otherwise pass trivially.
        assertTrue(checked > 20)
    }
}
