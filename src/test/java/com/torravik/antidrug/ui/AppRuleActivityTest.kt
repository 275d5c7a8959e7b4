/*
 * Robolectric test of the per-app rule screen. It lists the launcher apps found in the package
 * manager and filters them by the search text. Tapping a row opens a dialog whose choice is saved
 * in Prefs as whitelist, a custom interval or the default. tvCount and each row's tvMode are
 * refreshed after every change.
 */
package com.torravik.antidrug.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.torravik.antidrug.AppTest
import com.torravik.antidrug.R
import com.torravik.antidrug.core.AppInfo
import com.torravik.antidrug.core.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class AppRuleActivityTest : AppTest() {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Installs the package with a label and adds a MAIN/LAUNCHER resolve entry for it, so it is
     * one of the apps the screen queries.
     */
    private fun installLauncherApp(pkg: String, label: String) {
        val ai = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label }
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = ai })
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = pkg; name = "$pkg.Main"; applicationInfo = ai } })
    }

    @Test
    fun listsLauncherAppsSearchesAndSetsEachMode() {
        installLauncherApp("com.example.game", "小游戏")
        installLauncherApp("com.example.video", "短视频")
        val act = Robolectric.buildActivity(AppRuleActivity::class.java).setup().get()
        val lv = act.findViewById<ListView>(R.id.lvApps)
        val tvCount = act.findViewById<TextView>(R.id.tvCount)
        // Reads package names in adapter order, so it shows both sorting and filtering.
        fun shown() = (0 until lv.adapter.count).map { (lv.adapter.getItem(it) as AppInfo).packageName }
        // 按名称（拼音）排序，本应用自己不列出
        assertEquals(listOf("com.example.video", "com.example.game"), shown())

        // VIDEO in upper case still matches com.example.video, and 游戏 matches only the label 小游戏,
        // so the search checks package names without regard to case, and labels too.
        act.findViewById<EditText>(R.id.etSearch).setText("VIDEO")
        assertEquals(listOf("com.example.video"), shown())
        // With one row shown, the count reads (1, 0). The second figure goes to 1 when the app is
        // whitelisted and back to 0 after a reset to the default.
        assertEquals(act.getString(R.string.apps_current, 1, 0), tvCount.text.toString())
        act.findViewById<EditText>(R.id.etSearch).setText("游戏")
        assertEquals(listOf("com.example.game"), shown())

        val prefs = Prefs.get(app)
        // Opens the dialog for the first shown row, taps option which, waits for the main looper,
        // then builds a fresh row view so the returned tvMode text reflects the saved rule.
        fun pick(which: Int): String {
            lv.performItemClick(null, 0, 0)
            ShadowLooper.idleMainLooper()
            val d = ShadowDialog.getLatestDialog() as AlertDialog
            d.listView.performItemClick(null, which, which.toLong())
            ShadowLooper.idleMainLooper()
            return lv.adapter.getView(0, null, lv).findViewById<TextView>(R.id.tvMode).text.toString()
        }
        assertEquals(act.getString(R.string.apps_mode_white), pick(1))
        assertTrue(prefs.isWhitelisted("com.example.game"))
        assertEquals(act.getString(R.string.apps_current, 1, 1), tvCount.text.toString())
        // 选项 2 起是各个单独间隔：5, 10, 15, 20, 30 …
        assertEquals(act.getString(R.string.apps_mode_custom, 30), pick(6))
        assertFalse(prefs.isWhitelisted("com.example.game"))
        assertEquals(30, prefs.intervalFor("com.example.game"))
        // Option 0 returns to the default rule, and intervalFor then gives 10, the same value
        // apps_mode_default shows.
        assertEquals(act.getString(R.string.apps_mode_default, 10), pick(0))
        assertEquals(10, prefs.intervalFor("com.example.game"))
        assertEquals(act.getString(R.string.apps_current, 1, 0), tvCount.text.toString())
    }
}
