/*
 * Wraps Android's SpeechRecognizer behind SpeechEngine. start builds a fresh recognizer and
 * registers a listener that forwards only the final result or an error to the caller's callback.
 * It then begins listening with a free-form language model and the caller's offline preference. At
 * most one recognizer is held at a time, because start first cancels any earlier one. stop ends
 * audio capture but keeps the recognizer so its final result can still arrive, while cancel
 * destroys it and drops the reference.
 */
package com.torravik.antidrug.speech

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer

/** 系统内置识别（Android SpeechRecognizer），默认引擎。 */
class BuiltinSpeechEngine : SpeechEngine {

    override val name: String = "系统内置"

    /**
     * Set by start and cleared by cancel. While it is null, stop and cancel do nothing.
     */
    private var recognizer: SpeechRecognizer? = null

    override fun isAvailable(context: Context): Boolean = SpeechRecognizer.isRecognitionAvailable(context)

    override fun start(context: Context, preferOffline: Boolean, callback: SpeechEngine.Callback) {
        // Destroys any earlier recognizer so a second start does not leave two sessions delivering
        // results to different callbacks.
        cancel()
        val r = SpeechRecognizer.createSpeechRecognizer(context)
        recognizer = r
        r.setRecognitionListener(object : RecognitionListener {
            // 只取第一条（最可信）结果
            override fun onResults(results: Bundle?) = callback.onResult(
                results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull().orEmpty()
            )
            // The platform error code is passed through unchanged, and the message only embeds
            // that number.
            override fun onError(error: Int) = callback.onError(error, "错误码 $error")
            // Intermediate listener events are ignored, so the callback hears only onResults or
            // onError.
            override fun onReadyForSpeech(params: Bundle?) {}
            override fun onBeginningOfSpeech() {}
            override fun onRmsChanged(rmsdB: Float) {}
            override fun onBufferReceived(buffer: ByteArray?) {}
            override fun onEndOfSpeech() {}
            override fun onPartialResults(partialResults: Bundle?) {}
            override fun onEvent(eventType: Int, params: Bundle?) {}
        })
        r.startListening(
            Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                .putExtra(RecognizerIntent.EXTRA_PREFER_OFFLINE, preferOffline)
        )
    }

    /** 停止收音，已说的内容仍会回调结果 */
    override fun stop() {
        recognizer?.stopListening()
    }

    override fun cancel() {
        recognizer?.destroy()
        recognizer = null
    }
}
