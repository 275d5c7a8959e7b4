/*
 * Robolectric tests of the read-aloud question on the guard quiz overlay. With RECORD_AUDIO
 * granted and a recognition service registered, btnQuizSpeak drives a SpeechRecognizer whose
 * results and errors the shadow injects. The test checks the messages for an error, for silence,
 * and for low and full syllable similarity. Without the permission or the service, the overlay
 * hides the speak button, explains why in tvQuizHint, and takes typed text instead.
 */
package com.torravik.antidrug.speech

import android.Manifest
import android.content.ComponentName
import android.content.IntentFilter
import android.os.Bundle
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import androidx.core.view.isVisible
import com.torravik.antidrug.R
import com.torravik.antidrug.model.QType
import com.torravik.antidrug.model.Question
import com.torravik.antidrug.service.GuardHarness
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSpeechRecognizer

@RunWith(RobolectricTestRunner::class)
class QuizSpeechTest : GuardHarness() {

    /**
     * answer is empty; speakTarget is the passage shown in tvQuizPassage and the text that what is
     * heard is compared against.
     */
    private val speak = Question(id = "s", type = QType.SPEAK_CN, subject = "朗读", prompt = "读一读", answer = "",
        speakTarget = "温水")

    /**
     * Registers a service with an intent filter for RecognitionService.SERVICE_INTERFACE, so a
     * query for recognizers finds one.
     */
    private fun recognizerInstalled() {
        val asr = ComponentName("com.asr", "com.asr.Service")
        shadowOf(app.packageManager).addServiceIfNotPresent(asr)
        shadowOf(app.packageManager).addIntentFilterForService(asr, IntentFilter(RecognitionService.SERVICE_INTERFACE))
    }

    /**
     * A pool of only this question plus 10 minutes on a guarded app brings the overlay up with it.
     */
    private fun quizShown() {
        questions(speak)
        connect()
        front("com.game")
        minutes(10)
    }

    /** Speak, then the recognizer hears [heard] (null: an error). */
    private fun say(heard: List<String>?) {
        click(R.id.btnQuizSpeak)
        val sr = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())
        // A null list injects ERROR_NETWORK. Otherwise the list is delivered as
        // RESULTS_RECOGNITION, where an empty list means nothing was recognised.
        if (heard == null) sr.triggerOnError(SpeechRecognizer.ERROR_NETWORK)
        else sr.triggerOnResults(Bundle().apply {
            putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, ArrayList(heard))
        })
        // Runs the main-looper work posted by the recognizer callback, so the feedback is set
        // before the caller asserts on it.
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun spokenTextScoredBySyllablesWithXfyunFallingBackToBuiltin() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        recognizerInstalled()
        prefs.speechEngine = "xfyun"
        quizShown()
        assertEquals("温水", text(R.id.tvQuizPassage))
        assertFalse(view(R.id.etQuizAnswer).isVisible)
        // The same button toggles: the first press shows quiz_listening, and the second returns it
        // to quiz_speak_btn.
        click(R.id.btnQuizSpeak)
        assertEquals(app.getString(R.string.quiz_listening), text(R.id.btnQuizSpeak))
        click(R.id.btnQuizSpeak)
        assertEquals(app.getString(R.string.quiz_speak_btn), text(R.id.btnQuizSpeak))
        say(null)
        // The error text carries the numeric code, formatted as 错误码 followed by the number.
        assertEquals(app.getString(R.string.quiz_speech_error, "错误码 ${SpeechRecognizer.ERROR_NETWORK}"),
            text(R.id.tvQuizFeedback))
        say(emptyList())
        assertEquals(app.getString(R.string.quiz_no_speech), text(R.id.tvQuizFeedback))
        say(listOf("黄米"))
        // 黄米 shares no syllables with 温水, so the similarity is 0 and the answer is not accepted.
        assertTrue(text(R.id.tvQuizFeedback).startsWith(app.getString(R.string.quiz_speech_low, 0)))
        click(R.id.btnQuizContinue)
        say(listOf("闻谁"))   // same syllables as 温水
        assertTrue(text(R.id.tvQuizFeedback).startsWith(app.getString(R.string.quiz_correct_sim, 100)))
        click(R.id.btnQuizContinue)
        assertNull(overlay())
    }

    @Test
    fun withoutMicrophoneOrRecognizerTheTextIsTyped() {
        quizShown()
        // With no microphone permission, the speak button is hidden and the passage is typed and
        // checked like a normal answer.
        assertTrue(text(R.id.tvQuizHint).contains(app.getString(R.string.quiz_speak_fallback_nomic)))
        assertFalse(view(R.id.btnQuizSpeak).isVisible)
        type("温水")
        click(R.id.btnQuizSubmit)
        assertTrue(text(R.id.tvQuizFeedback).startsWith(app.getString(R.string.quiz_correct)))
        click(R.id.btnQuizContinue)
        // The permission is granted now, but no recognizer is registered, so the next quiz, 10
        // minutes later, gives the no-recognizer hint instead.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        minutes(10)
        assertTrue(text(R.id.tvQuizHint).contains(app.getString(R.string.quiz_speak_fallback_noasr)))
    }
}
