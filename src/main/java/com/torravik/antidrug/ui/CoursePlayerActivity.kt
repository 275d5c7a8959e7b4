/*
 * Shows one course either as paged text cards or as a video, then asks a fill-in check question
 * and, on a correct answer or when there is no question, awards the course and closes. onCreate
 * looks the course up from the "course_id" extra and picks the video path when hasVideo() is true,
 * otherwise the card path. Both paths reach showCheck, then submitCheck, then grant.
 * CourseProgress holds shared progress: the card index is saved on every render, and video seconds
 * are saved on completion, pause, destroy and when the check opens.
 */
package com.torravik.antidrug.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.MediaController
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity

import com.torravik.antidrug.R
import com.torravik.antidrug.core.AnswerRecorder
import com.torravik.antidrug.core.CourseProgress
import com.torravik.antidrug.core.LearningLog
import com.torravik.antidrug.judge.Grader
import com.torravik.antidrug.model.Course
import com.torravik.antidrug.model.CourseCard
import com.torravik.antidrug.repo.CourseRepo
import com.torravik.antidrug.service.GuardService

import java.util.Locale

/**
 * 课程播放器（Android 原生 Activity 版）
 */
class CoursePlayerActivity : AppCompatActivity() {

    private lateinit var course: Course
    /**
     * Can briefly equal cards.size when moving past the last card; that case goes to showCheck
     * instead of render.
     */
    private var cardIndex = 0
    private var tts: TextToSpeech? = null
    /**
     * Set from the asynchronous init callback; speakCurrent does nothing until it is true.
     */
    private var ttsReady = false

    // 视频模式
    private var videoMode = false
    /**
     * Only assigned in video mode, so in card mode persistVideoPos returns at once.
     */
    private var videoView: VideoView? = null
    /**
     * Whole seconds; it is the fallback whenever the player's own position can't be read.
     */
    private var lastSavedSec = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_player)
        findViewById<View>(R.id.btnPlayerBack).setOnClickListener { finish() }
        CourseRepo.init(this)

        val id = intent.getStringExtra("course_id") ?: ""
        // If the lookup returns null the activity finishes and returns before course is assigned,
        // so no view listeners are wired. onDestroy still runs with videoMode false.
        course = CourseRepo.getCourse(this, id) ?: run {
            finish(); return
        }

        CourseProgress.touch(this, course.id)

        // The language is set whatever the status; only ttsReady records success.
        tts = TextToSpeech(this) { status ->
            ttsReady = status == TextToSpeech.SUCCESS
            tts?.language = Locale.CHINA
        }

        val tvTitle = findViewById<TextView>(R.id.tvCardTitle)
        tvTitle.text = course.title
        findViewById<Button>(R.id.btnSpeak).setOnClickListener { speakCurrent() }
        findViewById<Button>(R.id.btnPrev).setOnClickListener { move(-1) }
        findViewById<Button>(R.id.btnNext).setOnClickListener {
            // 视频模式下“下一步”= 看完了，进入检测
            if (videoMode) showCheck() else move(1)
        }
        findViewById<Button>(R.id.btnSubmit).setOnClickListener { submitCheck() }

        if (course.hasVideo()) setupVideo() else {
            val p = CourseProgress.get(this, course.id)
            // Clamps a stale saved position. For example, 5 cards with a saved pos of 9 gives 4,
            // and no cards gives 0, after which render goes straight to the check.
            cardIndex = p.pos.coerceIn(0, (course.cards.size - 1).coerceAtLeast(0))
            render()
        }
    }

    /** 视频模式：隐藏卡片区，自己搭播放器 + 进度 */
    private fun setupVideo() {
        videoMode = true
        findViewById<View>(R.id.svCards).visibility = View.GONE
        findViewById<View>(R.id.flVideo).visibility = View.VISIBLE
        findViewById<View>(R.id.pbProgress).visibility = View.GONE
        findViewById<Button>(R.id.btnPrev).visibility = View.GONE
        findViewById<Button>(R.id.btnSpeak).visibility = View.GONE
        // 视频模式下主按钮 = 看完课开始检测（初始隐藏）
        findViewById<Button>(R.id.btnNext).text = getString(R.string.course_after_video)

        val vv = findViewById<VideoView>(R.id.videoView)
        videoView = vv
        val url = course.videoUrl.trim()

        // —— 总有兜底：任何环节出错都不让闪退 ——
        // 「看完了，去检测」按钮：视频一结束就出现
        val btnAfter = findViewById<Button>(R.id.btnNext)
        // 「在浏览器打开」兜底
        findViewById<Button>(R.id.btnOpenBrowser).setOnClickListener { openInBrowser(url) }

        // 默认先不显示「去检测」，等到看完课或播放出错才出现
        btnAfter.visibility = View.GONE

        // For a non-media URL no player listeners are attached and the check button stays hidden,
        // leaving only the browser fallback.
        if (!looksLikeMedia(url)) { showVideoFallback(); return }

        try {
            val mc = MediaController(this).apply { setAnchorView(vv) }
            vv.setMediaController(mc)
            vv.setVideoURI(Uri.parse(url))

            // 续看：仍从上次进度继续播
            val p = CourseProgress.get(this, course.id)
            // Seconds are read here because the prepared listener seeks in milliseconds.
            lastSavedSec = p.sec
            // 已经完成过就允许直接去检测
            if (p.done) btnAfter.visibility = View.VISIBLE

            vv.setOnPreparedListener { mp ->
                mp.isLooping = false
                if (lastSavedSec > 0) vv.seekTo(lastSavedSec * 1000)
                // 若续看位置已接近「看完」（≥90%），直接显示去检测按钮
                val dur = try { vv.duration } catch (_: Throwable) { 0 }
                // Example: 95 s saved against a 100000 ms duration gives 95000 ≥ 90000, so the
                // check button shows before playback resumes.
                if (dur > 0 && lastSavedSec > 0 && lastSavedSec * 1000 >= dur * 9 / 10) {
                    btnAfter.visibility = View.VISIBLE
                }
                vv.start()
            }
            vv.setOnCompletionListener {
                // Stores the full length so a finished video is remembered at its end.
                lastSavedSec = vv.duration / 1000
                persistVideoPos()
                btnAfter.text = getString(R.string.course_after_video)
                btnAfter.visibility = View.VISIBLE
            }
            vv.setOnErrorListener { _, _, _ ->
                showVideoFallback()
                btnAfter.visibility = View.VISIBLE
                // Returning true marks the error as handled, so VideoView does not also call the
                // completion listener.
                true
            }
        } catch (t: Throwable) {
            // Setup failures get the same fallback as playback errors, and the check stays
            // reachable.
            showVideoFallback()
            btnAfter.visibility = View.VISIBLE
        }
    }

    /** 视频播不了：停掉播放器，末尾给「在浏览器打开」兜底 */
    private fun showVideoFallback() {
        videoView?.stopPlayback()
        findViewById<View>(R.id.llVideoFallback).visibility = View.VISIBLE
    }

    /** 看起来像可直接播放的媒体地址 */
    private fun looksLikeMedia(url: String): Boolean {
        if (url.isBlank()) return false
        // Query and fragment are dropped before matching, so "clip.MP4?t=3" counts as media.
        val clean = url.substringBefore('?').substringBefore('#').lowercase()
        return clean.endsWith(".mp4") || clean.endsWith(".m3u8") ||
               clean.endsWith(".webm") || clean.endsWith(".mkv") || clean.endsWith(".mov")
    }

    /** 用系统浏览器打开（兜底用，包了一层防闪退） */
    private fun openInBrowser(url: String) {
        if (url.isBlank()) return
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (t: Throwable) {
            // Shown when no app can handle the view intent.
            Toast.makeText(this, "没有可用的浏览器", Toast.LENGTH_SHORT).show()
        }
    }

    private fun persistVideoPos() {
        val vv = videoView ?: return
        val pos = try {
            // When the player is neither playing nor past 0, the previous value is kept, so a
            // reset player doesn't overwrite progress with 0.
            if (vv.isPlaying || vv.currentPosition > 0) vv.currentPosition / 1000 else lastSavedSec
        } catch (_: Throwable) { lastSavedSec }
        // Only positive positions are saved.
        if (pos > 0) { lastSavedSec = pos; CourseProgress.save(this, course.id, pos) }
    }

    override fun onPause() {
        super.onPause()
        // The position is read before pausing.
        if (videoMode) { persistVideoPos(); try { videoView?.pause() } catch (_: Throwable) {} }
    }

    override fun onDestroy() {
        // The position is saved before the player is stopped. TTS is then stopped and shut down.
        if (videoMode) { persistVideoPos(); try { videoView?.stopPlayback() } catch (_: Throwable) {} }
        tts?.stop()
        tts?.shutdown()
        super.onDestroy()
    }

    private fun move(delta: Int) {
        cardIndex += delta
        if (cardIndex < 0) cardIndex = 0
        // Moving past the last card opens the check instead of rendering.
        if (cardIndex >= course.cards.size) { showCheck(); return }
        render()
    }

    private fun render() {
        if (course.cards.isEmpty()) { showCheck(); return }
        val card: CourseCard = course.cards[cardIndex]
        findViewById<TextView>(R.id.tvCardTitle).text =
            "${course.title}（${cardIndex + 1}/${course.cards.size}）"
        findViewById<TextView>(R.id.tvCardBody).text = card.body
        val pb = findViewById<ProgressBar>(R.id.pbProgress)
        pb.max = course.cards.size
        // One-based, so the third of five cards shows 3 of 5.
        pb.progress = cardIndex + 1
        findViewById<Button>(R.id.btnPrev).visibility =
            if (cardIndex == 0) View.GONE else View.VISIBLE
        findViewById<Button>(R.id.btnNext).text =
            if (cardIndex == course.cards.size - 1) getString(R.string.course_finish)
            else getString(R.string.course_next)
        // Keeps the check area hidden while cards are shown.
        findViewById<LinearLayout>(R.id.llCheck).visibility = View.GONE
        findViewById<Button>(R.id.btnSubmit).visibility = View.GONE
        // Saved on every render so reopening resumes at this card.
        CourseProgress.save(this, course.id, pos = cardIndex)
    }

    private fun showCheck() {
        // The check widgets live in the card scroll view, so video mode swaps the containers back
        // after saving and pausing.
        if (videoMode) {
            // 记住播放进度并暂停，切回卡片区
            persistVideoPos()
            try { videoView?.pause() } catch (_: Throwable) {}
            findViewById<View>(R.id.flVideo).visibility = View.GONE
            findViewById<View>(R.id.svCards).visibility = View.VISIBLE
        }
        val q = course.checkQuestion
        // A course without a question is granted straight away.
        if (q == null) { grant(); return }
        findViewById<TextView>(R.id.tvCardTitle).text = getString(R.string.course_check_title)
        findViewById<TextView>(R.id.tvCardBody).text = q.prompt
        findViewById<ProgressBar>(R.id.pbProgress).visibility = View.GONE
        findViewById<Button>(R.id.btnPrev).visibility = View.GONE
        findViewById<Button>(R.id.btnNext).visibility = View.GONE
        findViewById<Button>(R.id.btnSpeak).visibility = View.GONE
        findViewById<LinearLayout>(R.id.llCheck).visibility = View.VISIBLE
        findViewById<Button>(R.id.btnSubmit).visibility = View.VISIBLE
        // Clears any earlier input and feedback each time the check opens.
        findViewById<EditText>(R.id.etCheckAnswer).setText("")
        findViewById<TextView>(R.id.tvCheckFeedback).visibility = View.GONE
    }

    private fun submitCheck() {
        val q = course.checkQuestion ?: return
        val input = findViewById<EditText>(R.id.etCheckAnswer).text.toString().trim()
        val fb = findViewById<TextView>(R.id.tvCheckFeedback)
        if (input.isEmpty()) {
            fb.text = getString(R.string.quiz_input_empty)
            fb.visibility = View.VISIBLE
            return
        }
        // The trimmed input is judged against every accepted answer from answerList.
        if (Grader.judgeFill(input, q.answerList())) {
            grant()
        } else {
            // The question's hint follows the retry message.
            fb.text = "答错了，再想想～\n${q.hint}"
            fb.visibility = View.VISIBLE
        }
    }

    private fun grant() {
        // A positive gain shows the reward message; otherwise the "progress full" message is
        // shown.
        val gained = CourseRepo.completeCourse(this, course)
        CourseProgress.markDone(this, course.id)
        val r = AnswerRecorder.course(this)
        // Logging failures are swallowed so the reward toast and finish still happen.
        try { LearningLog.append(this, "course", true, course.title, r.points) } catch (_: Throwable) {}
        val extra = buildString {
            if (r.points > 0) append("\n+${r.points} 积分")
            // Points and the badge line are added only when the recorder reports them.
            if (r.hasBadge) append("\n🏅 解锁徽章：${r.badgeText}")
        }
        val msg = if (gained > 0) getString(R.string.course_reward_got, gained)
                  else getString(R.string.bonus_progress_full)
        Toast.makeText(this, msg + extra, Toast.LENGTH_LONG).show()
        // The guard service is started before the activity closes.
        GuardService.start(this)
        finish()
    }

    private fun speakCurrent() {
        if (!ttsReady) return
        // getOrNull covers an index equal to size and an empty card list.
        val card = course.cards.getOrNull(cardIndex) ?: return
        // QUEUE_FLUSH cuts off any speech still playing.
        tts?.speak(card.body, TextToSpeech.QUEUE_FLUSH, null, "card")
    }
}
