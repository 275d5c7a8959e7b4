/*
 * Builds the badge wall once in onCreate. Badges from BadgeCenter are grouped by their group field
 * in order of first appearance. Each group adds a header TextView and then one inflated cell per
 * badge into a vertical container. Unlocked badges show their unlock date from the unlockedAt map,
 * while locked ones show progress against target and are dimmed. Nothing is refreshed afterwards,
 * so an unlock that happens while the screen is open shows only when the screen is reopened.
 */
package com.torravik.antidrug.ui

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.torravik.antidrug.R
import com.torravik.antidrug.core.BadgeCenter
import com.torravik.antidrug.databinding.ActivityBadgeBinding
import com.torravik.antidrug.databinding.ItemBadgeBinding
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 徽章墙：按分组列出全部徽章；已点亮的显示日期，未点亮的显示进度并置灰。
 */
class BadgeActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val b = ActivityBadgeBinding.inflate(layoutInflater)
        setContentView(b.root)
        b.btnBadgeBack.setOnClickListener { finish() }
        // Map from badge id to unlock time, which is passed to Date as epoch milliseconds. An id
        // missing from the map is treated as locked.
        val unlocked = BadgeCenter.unlockedAt(this)
        val fmt = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
        b.tvBadgeSummary.text =
            getString(R.string.badge_summary, BadgeCenter.unlockedCount(this), BadgeCenter.BADGES.size)
        BadgeCenter.BADGES.groupBy { it.group }.forEach { (group, badges) ->
            b.llBadgeGroups.addView(TextView(this).apply {
                text = group
                textSize = 14f
                setTextColor(ContextCompat.getColor(this@BadgeActivity, R.color.text_sub))
                // The padding is given in dp and converted to pixels, so the spacing scales with
                // screen density.
                setPadding(0, dp(16), 0, dp(4))
            })
            badges.forEach { badge ->
                val cell = ItemBadgeBinding.inflate(layoutInflater, b.llBadgeGroups, false)
                cell.tvBadgeEmoji.text = badge.emoji
                cell.tvBadgeName.text = badge.name
                cell.tvBadgeDesc.text = badge.desc
                // Only the presence of an entry decides between the unlocked and locked display.
                val at = unlocked[badge.id]
                if (at != null) {
                    cell.tvBadgeState.text = getString(R.string.badge_got, fmt.format(Date(at)))
                    cell.tvBadgeState.setTextColor(ContextCompat.getColor(this, R.color.gold))
                } else {
                    cell.tvBadgeState.text =
                        getString(R.string.badge_progress, BadgeCenter.progress(this, badge), badge.target)
                    // 未点亮置灰
                    cell.cellBadge.alpha = 0.45f
                }
                b.llBadgeGroups.addView(cell.root)
            }
        }
    }

    /**
     * Converts dp to whole pixels, dropping the fraction. For example, at density 2.75, 16 dp
     * becomes 44 px.
     */
    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()
}
