/*
 * Shows the locally stored courses in a list, each row with its progress and a button that opens
 * CoursePlayerActivity with that course's id. load() refills the shared list and refreshes the
 * adapter. It runs on create, on every resume, after a manual sync, and after a silent startup
 * sync that reports new courses. Cloud syncs run on plain threads and touch views only inside
 * runOnUiThread. CourseRepo.init is called before the first sync or local read.
 */
package com.torravik.antidrug.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.torravik.antidrug.R
import com.torravik.antidrug.core.CourseProgress
import com.torravik.antidrug.model.Course
import com.torravik.antidrug.repo.CourseRepo

class CourseListActivity : AppCompatActivity() {
    /**
     * Read by the adapter and refilled by load(), which runs only from lifecycle callbacks or
     * runOnUiThread, so the list changes only on the main thread.
     */
    private val courses = mutableListOf<Course>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_list)
        findViewById<View>(R.id.btnCourseListBack).setOnClickListener { finish() }
        CourseRepo.init(this)
        findViewById<RecyclerView>(R.id.rvCourses).apply {
            layoutManager = LinearLayoutManager(this@CourseListActivity)
            adapter = CourseAdapter()
        }
        findViewById<Button>(R.id.btnSync).setOnClickListener {
            Thread {
                // The returned count picks the toast: 3 shows the updated message with 3, while 0
                // shows the no-new-courses message.
                val n = CourseRepo.syncFromCloud(this)
                runOnUiThread {
                    Toast.makeText(this,
                        if (n > 0) "已更新 $n 节课程" else "暂无新课程",
                        Toast.LENGTH_SHORT).show()
                    load()
                }
            }.start()
        }
        load()
        // 打开时静默云同步一次
        Thread {
            // A thrown error counts as zero new courses, so a failed silent sync neither reloads
            // nor shows anything.
            val n = try { CourseRepo.syncFromCloud(this) } catch (_: Throwable) { 0 }
            if (n > 0) runOnUiThread { load() }
        }.start()
    }

    override fun onResume() {
        super.onResume()
        load()
    }

    private fun load() {
        courses.clear()
        courses.addAll(CourseRepo.localCourses(this))
        // A full refresh is used because load() replaces the whole list.
        findViewById<RecyclerView>(R.id.rvCourses).adapter?.notifyDataSetChanged()
        findViewById<TextView>(R.id.tvEmpty).visibility =
            if (courses.isEmpty()) View.VISIBLE else View.GONE
    }

    private inner class CourseAdapter : RecyclerView.Adapter<CourseAdapter.VH>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
            VH(LayoutInflater.from(parent.context).inflate(R.layout.item_course, parent, false))

        override fun getItemCount() = courses.size

        override fun onBindViewHolder(holder: VH, position: Int) {
            val c = courses[position]
            holder.title.text = c.title
            holder.summary.text = c.summary
            val p = CourseProgress.get(this@CourseListActivity, c.id)
            // Either the repository flag or the saved progress record marks a course finished.
            val finished = CourseRepo.isFinished(this@CourseListActivity, c.id) || p.done
            // Text priority is finished, then watched seconds, then segment; sec = 125 gives 2分5秒,
            // and pos is zero-based, so pos 0 shows segment 1.
            val prog = when {
                finished -> " · 已完成"
                p.sec > 0 -> " · 已看 ${p.sec / 60}分${p.sec % 60}秒"
                p.started -> " · 看到第 ${p.pos + 1} 段"
                else -> ""
            }
            val kind = if (c.hasVideo()) "视频课 · " else "图文课 · "
            holder.meta.text =
                "$kind${c.subject} · 约${c.estimatedMinutes()}分钟 · " +
                "${getString(R.string.courses_reward, c.rewardMinutes)}$prog"
            // Only the started flag picks Continue, so a course with watched seconds but no
            // started flag still shows Start.
            holder.btn.text = when {
                finished -> getString(R.string.courses_finished)
                p.started -> getString(R.string.courses_continue)
                else -> getString(R.string.courses_start)
            }
            holder.btn.setOnClickListener {
                startActivity(Intent(this@CourseListActivity, CoursePlayerActivity::class.java)
                    .putExtra("course_id", c.id))
            }
        }

        inner class VH(v: View) : RecyclerView.ViewHolder(v) {
            val title: TextView = v.findViewById(R.id.tvCourseTitle)
            val summary: TextView = v.findViewById(R.id.tvCourseSummary)
            val meta: TextView = v.findViewById(R.id.tvCourseMeta)
            val btn: Button = v.findViewById(R.id.btnCourseStart)
        }
    }
}
