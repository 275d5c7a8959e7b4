/*
 * Contract shared by the speech engines: check availability, start a session that reports one text
 * or one error through Callback, then stop or cancel it.
 */
package com.torravik.antidrug.speech

import android.content.Context

/**
 * 语音识别引擎（朗读题用）：内置 [BuiltinSpeechEngine] 或讯飞 [XfyunSpeechEngine]。
 */
interface SpeechEngine {
    val name: String
    fun isAvailable(context: Context): Boolean
    fun start(context: Context, preferOffline: Boolean, callback: Callback)
    fun stop()
    fun cancel()

    interface Callback {
        /** 识别出的文本（可能为空） */
        fun onResult(text: String)
        fun onError(code: Int, msg: String)
    }
}
