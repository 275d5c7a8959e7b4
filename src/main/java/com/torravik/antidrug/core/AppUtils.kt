/*
 * Reads launcher-visible apps from the package manager and supplies their labels, icons and
 * package checks. loadInstalledApps queries MAIN/LAUNCHER activities, keeps one entry per package,
 * labels each through safeLabel, flags system apps and sorts by Chinese-locale collation. Label
 * and icon lookups swallow exceptions and fall back to the package name or null.
 */
package com.torravik.antidrug.core

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable

import java.text.Collator
import java.util.Locale

/** 通用APP信息读取（启动器应用列表/图标等） */
object AppUtils {

    /** 读取已安装、可启动的应用（带启动器图标入口），按名称排序。 */
    fun loadInstalledApps(context: Context): List<AppInfo> {
        val pm = context.packageManager
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val resolved = pm.queryIntentActivities(intent, 0)
        val seen = HashSet<String>()
        val out = ArrayList<AppInfo>()
        for (ri in resolved) {
            val pkg = ri.activityInfo.packageName
            // A package with several launcher activities appears several times; HashSet.add
            // returns false on repeats, so only the first entry is kept.
            if (!seen.add(pkg)) continue
            val label = safeLabel(pm, pkg)
            val isSystem = (ri.activityInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0
            out.add(AppInfo(pkg, label, isSystem))
        }
        // Labels are compared with the Locale.CHINA collator's rules rather than by raw string
        // order.
        val collator = Collator.getInstance(Locale.CHINA)
        out.sortWith { a, b -> collator.compare(a.label, b.label) }
        return out
    }

    /**
     * On any exception, such as a package removed after the query, the label falls back to the
     * package name.
     */
    private fun safeLabel(pm: PackageManager, pkg: String): String = try {
        pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString()
    } catch (_: Exception) {
        pkg
    }

    /**
     * Returns null instead of throwing when the icon lookup fails, so callers must handle null.
     */
    fun getIcon(context: Context, pkg: String): Drawable? = try {
        context.packageManager.getApplicationIcon(pkg)
    } catch (_: Exception) {
        null
    }

    /** 本应用包名 */
    fun selfPackage(context: Context): String = context.packageName

    /** 系统核心界面及常见桌面启动器的包 */
    fun isSystemUi(pkg: String): Boolean =
        pkg == "com.android.systemui" ||
            pkg.startsWith("com.android.systemui.") ||
            pkg == "android" ||
            pkg == "com.android.shell" ||
            pkg == "com.android.launcher" ||
            pkg == "com.android.launcher3" ||
            pkg.startsWith("com.miui.home") ||
            pkg.startsWith("com.huawei.android.launcher") ||
            pkg.startsWith("com.oppo.launcher") ||
            pkg.startsWith("com.vivo.launcher") ||
            pkg.startsWith("com.bbk.launcher2") ||
            pkg.startsWith("com.coloros.launcher") ||
            pkg.startsWith("com.google.android.launcher")
}
