/*
 * Manages question packs in two tabs that share one RecyclerView. The local tab lists packs from
 * QuestionDb: each row can be enabled or disabled, shared, or deleted by long press, and JSON
 * files can be imported. The plaza tab fetches packs from the backend on a worker thread, and each
 * of its rows offers a download that saves the pack enabled. The plaza flag records which tab is
 * showing; it decides how rows bind and lets a late plaza reply be dropped. Sharing depends on
 * login state: without a token the pack is written to a file the user picks, and with one it is
 * uploaded.
 */
package com.torravik.antidrug.ui

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.torravik.antidrug.R
import com.torravik.antidrug.core.Prefs
import com.torravik.antidrug.databinding.ActivityPackBinding
import com.torravik.antidrug.databinding.ItemPackBinding
import com.torravik.antidrug.model.QuestionPack
import com.torravik.antidrug.net.ApiClient
import com.torravik.antidrug.repo.QuestionDb
import com.torravik.antidrug.repo.QuestionRepo

/**
 * 题库管理：本地题库（启用/停用、分享或上传、长按删除、导入 JSON 文件）与题库广场（浏览、下载）。
 */
class PackActivity : AppCompatActivity() {

    private lateinit var b: ActivityPackBinding
    /**
     * Created on first use, once the activity exists as a context.
     */
    private val db by lazy { QuestionDb(this) }
    private var packs: List<QuestionPack> = emptyList()
    private var plaza = false           // 当前是广场页
    /**
     * Kept in a field because the CreateDocument callback receives only the Uri, so the pack id
     * has to survive until the user has chosen a file.
     */
    private var shareId = ""            // 正在导出的题包

    /**
     * The Uri is null when the user leaves the picker without choosing a file.
     */
    private val pickFile = registerForActivityResult(ActivityResultContracts.OpenDocument()) { uri ->
        if (uri == null) return@registerForActivityResult
        // If the stream cannot be opened, the text falls back to empty before reaching importPack.
        // importPack's result, a pack name or null, picks the toast.
        val text = contentResolver.openInputStream(uri)?.bufferedReader()?.use { it.readText() } ?: ""
        val name = QuestionRepo.importPack(this, text)
        toast(if (name != null) "已导入：$name" else "不是有效的题库文件")
        // Reloads the local list so an imported pack appears.
        loadLocal()
    }

    /**
     * The export is generated once the file is chosen. Nothing is written if the user cancels or
     * exportPack gives null.
     */
    private val saveFile = registerForActivityResult(ActivityResultContracts.CreateDocument()) { uri ->
        val text = QuestionRepo.exportPack(this, shareId)
        if (uri != null && text != null) contentResolver.openOutputStream(uri)?.use { it.write(text.toByteArray()) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        b = ActivityPackBinding.inflate(layoutInflater)
        setContentView(b.root)
        b.btnPackBack.setOnClickListener { finish() }
        b.rvPacks.layoutManager = LinearLayoutManager(this)
        b.rvPacks.adapter = PackAdapter()
        b.tabLayout.addTab(b.tabLayout.newTab().setText(R.string.packs_local))
        b.tabLayout.addTab(b.tabLayout.newTab().setText(R.string.packs_plaza))
        b.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Tab 0 is the local list; any other tab is the plaza.
            override fun onTabSelected(tab: TabLayout.Tab) = if (tab.position == 0) loadLocal() else loadPlaza()
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        b.btnImport.setOnClickListener { pickFile.launch(arrayOf("application/json")) }
        b.btnRefresh.setOnClickListener { loadPlaza() }
        loadLocal()
    }

    private fun loadLocal() {
        plaza = false
        b.btnImport.visibility = View.VISIBLE
        b.btnRefresh.visibility = View.GONE
        show(db.listPacks())
    }

    private fun loadPlaza() {
        plaza = true
        b.btnImport.visibility = View.GONE
        b.btnRefresh.visibility = View.VISIBLE
        // Clears the rows at once, so no local packs show under the plaza tab while the request
        // runs.
        show(emptyList())
        // The request runs off the main thread, and its result is applied on the UI thread.
        Thread {
            val resp = ApiClient.plazaPacks(this)
            runOnUiThread {
                // 请求期间离开了页面或切回本地页，结果作废。
                if (isFinishing || isDestroyed || !plaza) return@runOnUiThread
                // The data object is used only when the reply's code is 0; otherwise the toast
                // shows the reply's msg.
                val data = if (resp.optInt("code") == 0) resp.optJSONObject("data") else null
                if (data == null) { toast("加载失败：" + resp.optString("msg")); return@runOnUiThread }
                Prefs.get(this).plazaVersion = data.optInt("version")
                val list = data.optJSONArray("list")
                // A missing list shows nothing, and entries that are not objects or that fromJson
                // turns into null are dropped.
                show((0 until (list?.length() ?: 0)).mapNotNull { i -> list?.optJSONObject(i)?.let { QuestionPack.fromJson(it) } })
            }
        }.start()
    }

    private fun show(list: List<QuestionPack>) {
        packs = list
        b.rvPacks.adapter?.notifyDataSetChanged()
        b.tvEmpty.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
    }

    /** 未登录：导出为 JSON 文件；已登录：上传到广场。 */
    private fun share(p: QuestionPack) {
        // An empty token is treated as logged out, so the pack is exported to a file instead of
        // uploaded.
        if (Prefs.get(this).token.isEmpty()) {
            shareId = p.id
            saveFile.launch(QuestionRepo.shareFileName(this, p.id))
            return
        }
        // If the pack cannot be exported, sharing stops without a message.
        val text = QuestionRepo.exportPack(this, p.id) ?: return
        Thread {
            val resp = ApiClient.uploadPack(this, text)
            runOnUiThread {
                toast(if (resp.optInt("code") == 0) "已上传到广场" else "上传失败：" + resp.optString("msg"))
            }
        }.start()
    }

    private fun download(p: QuestionPack) {
        // Sets enabled before saving, so the downloaded pack is active at once. It is stored with
        // the "plaza" tag, and the plaza list is not reloaded.
        p.enabled = true
        db.savePack(p, "plaza")
        toast("已下载并启用：${p.name}")
    }

    /**
     * The pack is deleted only when the user confirms, and then the local list reloads.
     */
    private fun confirmDelete(p: QuestionPack) {
        AlertDialog.Builder(this)
            .setMessage("删除题库「${p.name}」？")
            .setPositiveButton("删除") { _, _ -> db.deletePack(p.id); loadLocal() }
            .setNegativeButton(R.string.me_child_cancel, null)
            .show()
    }

    private fun toast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

    /**
     * Each row is bound by the plaza flag as read at bind time, which is why loadLocal and
     * loadPlaza set the flag before calling show.
     */
    private inner class PackAdapter : RecyclerView.Adapter<PackAdapter.VH>() {
        inner class VH(val v: ItemPackBinding) : RecyclerView.ViewHolder(v.root)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            VH(ItemPackBinding.inflate(layoutInflater, parent, false))

        override fun getItemCount() = packs.size

        override fun onBindViewHolder(holder: VH, position: Int) {
            val p = packs[position]
            val v = holder.v
            v.tvPackName.text = p.name
            v.tvPackDesc.text = p.description
            if (plaza) {
                // Plaza rows count the questions carried in the downloaded object, while local
                // rows ask the database for the count.
                v.tvPackCount.text = p.author + " · " + getString(R.string.packs_count, p.questions.size)
                v.btnPackEnable.setText(R.string.packs_download)
                v.btnPackEnable.setOnClickListener { download(p) }
                v.btnPackShare.visibility = View.GONE
                // Clears the long-press handler that a local binding may have left on a recycled
                // holder.
                v.root.setOnLongClickListener(null)
            } else {
                v.tvPackCount.text = getString(R.string.packs_count, db.questionCount(p.id))
                v.btnPackEnable.setText(if (p.enabled) R.string.packs_disable else R.string.packs_enable)
                // Writes the flipped state and reloads the whole list so the button label follows.
                v.btnPackEnable.setOnClickListener { db.setPackEnabled(p.id, !p.enabled); loadLocal() }
                v.btnPackShare.visibility = View.VISIBLE
                // The label follows the same login test that share uses.
                v.btnPackShare.setText(if (Prefs.get(this@PackActivity).token.isEmpty()) R.string.packs_share else R.string.packs_upload)
                v.btnPackShare.setOnClickListener { share(p) }
                v.root.setOnLongClickListener { confirmDelete(p); true }
            }
        }
    }
}
