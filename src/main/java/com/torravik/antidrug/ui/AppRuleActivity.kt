/*
 * Lets the user give each installed app, except this one, its own rule: follow the global
 * interval, whitelist it, or use a custom interval from a fixed list. onCreate loads the installed
 * apps once into all, and refresh filters them by the search box into shown and redraws. The
 * adapter reads shown and looks up each row's rule from Prefs as the row is drawn. Tapping a row
 * opens pickMode, which writes or removes the rule and then calls refresh so the row and the
 * counter show the change.
 */
package com.torravik.antidrug.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.widget.doAfterTextChanged
import com.torravik.antidrug.R
import com.torravik.antidrug.core.AppInfo
import com.torravik.antidrug.core.AppUtils
import com.torravik.antidrug.core.PackageRule
import com.torravik.antidrug.core.Prefs
import com.torravik.antidrug.databinding.ActivityAppRuleBinding
import com.torravik.antidrug.databinding.ItemAppRuleBinding

/**
 * 单 app 规则：默认（跟随全局间隔）/ 白名单（不出题）/ 单独间隔。
 */
class AppRuleActivity : AppCompatActivity() {

    private lateinit var b: ActivityAppRuleBinding
    private lateinit var prefs: Prefs
    /**
     * Full app list, loaded once in onCreate with this app removed.
     */
    private var all: List<AppInfo> = emptyList()
    /**
     * Filtered subset that the adapter draws; refresh replaces it as a whole.
     */
    private var shown: List<AppInfo> = emptyList()

    /** 可选的单独间隔（分钟） */
    private val intervals = intArrayOf(5, 10, 15, 20, 30, 45, 60)

    private val adapter = object : BaseAdapter() {
        override fun getCount() = shown.size
        override fun getItem(position: Int) = shown[position]
        override fun getItemId(position: Int) = position.toLong()
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Rebinds a recycled row view when one is offered, otherwise inflates a new row.
            val item = convertView?.let { ItemAppRuleBinding.bind(it) }
                ?: ItemAppRuleBinding.inflate(layoutInflater, parent, false)
            val app = shown[position]
            item.ivIcon.setImageDrawable(AppUtils.getIcon(this@AppRuleActivity, app.packageName))
            item.tvName.text = app.label
            item.tvPkg.text = app.packageName
            // The rule is read from Prefs every time a row is drawn, so notifyDataSetChanged after
            // a change is enough to update the mode text.
            val rule = prefs.getRule(app.packageName)
            item.tvMode.text = modeText(rule)
            // The colour follows the same three cases as modeText: hint colour for no rule, green
            // for the whitelist, accent for a custom interval.
            item.tvMode.setTextColor(ContextCompat.getColor(this@AppRuleActivity, when {
                rule == null -> R.color.text_hint
                rule.isWhite -> R.color.green
                else -> R.color.accent
            }))
            return item.root
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityAppRuleBinding.inflate(layoutInflater)
        setContentView(b.root)
        prefs = Prefs.get(this)
        b.ivBack.setOnClickListener { finish() }
        // 本应用自己不出现在列表里
        all = AppUtils.loadInstalledApps(this).filter { it.packageName != AppUtils.selfPackage(this) }
        b.lvApps.adapter = adapter
        b.lvApps.setOnItemClickListener { _, _, position, _ -> pickMode(shown[position]) }
        b.etSearch.doAfterTextChanged { refresh() }
        refresh()
    }

    /** 按搜索词（名称或包名）过滤并刷新计数 */
    private fun refresh() {
        val q = b.etSearch.text.toString().trim()
        // Matches the trimmed query against label or package name, ignoring case, so clearing the
        // box shows every app again.
        shown = all.filter { it.label.contains(q, true) || it.packageName.contains(q, true) }
        // The second figure counts apps with a rule across all apps, not only the filtered ones,
        // so it does not change while searching.
        b.tvCount.text = getString(R.string.apps_current, shown.size,
            all.count { prefs.getRule(it.packageName) != null })
        adapter.notifyDataSetChanged()
    }

    private fun modeText(rule: PackageRule?): String = when {
        // With no rule the app follows the global interval, so the current global value goes into
        // the label.
        rule == null -> getString(R.string.apps_mode_default, prefs.globalIntervalMinutes)
        rule.isWhite -> getString(R.string.apps_mode_white)
        else -> getString(R.string.apps_mode_custom, rule.intervalMinutes)
    }

    /** 选项依次为：默认、白名单、各个单独间隔 */
    private fun pickMode(app: AppInfo) {
        val rule = prefs.getRule(app.packageName)
        val labels = listOf(modeText(null), getString(R.string.apps_mode_white)) +
            intervals.map { getString(R.string.apps_mode_custom, it) }
        // Index into labels: 0 is default, 1 is whitelist, and 2 plus the position in intervals is
        // a custom interval. For example, a 15-minute rule is intervals[2], so checked is 4.
        val checked = when {
            rule == null -> 0
            rule.isWhite -> 1
            // 不在可选列表里的间隔不预选
            else -> intervals.indexOf(rule.intervalMinutes).let { if (it < 0) -1 else it + 2 }
        }
        AlertDialog.Builder(this)
            .setTitle(app.label)
            .setSingleChoiceItems(labels.toTypedArray(), checked) { d, which ->
                when (which) {
                    // Choosing default deletes the rule instead of storing one, so the app falls
                    // back to the global interval.
                    0 -> prefs.removeRule(app.packageName)
                    1 -> prefs.setRule(PackageRule(app.packageName, isWhite = true))
                    else -> prefs.setRule(PackageRule(app.packageName, intervalMinutes = intervals[which - 2]))
                }
                d.dismiss()
                // Redraws the counter and the rows after the write.
                refresh()
            }.show()
    }
}
