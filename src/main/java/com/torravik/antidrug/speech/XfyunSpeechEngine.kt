/*
 * Adapts the reflection bridge to the SpeechEngine interface: availability is checked once per
 * instance by loading the SDK class, start reports code -1 when it is absent and otherwise hands
 * context and callback to XfyunBridge, and stop and cancel are forwarded unchanged.
 */
package com.torravik.antidrug.speech

import android.content.Context

/**
 * 讯飞离线识别引擎。
 * 离线资源包放在 assets/iflytek/。本类通过 [XfyunBridge] 反射调用 SDK，
 * 在 SDK 未集成时编译仍然通过（只是运行时返回不可用）。
 */
class XfyunSpeechEngine : SpeechEngine {

    override val name: String = "讯飞离线"

    private val isAvailableCache: Boolean by lazy {
        try {
            Class.forName("com.iflytek.msr.msc.IFlytekSpeech"); true
        } catch (_: Throwable) { false }
    }

    override fun isAvailable(context: Context): Boolean = isAvailableCache

    override fun start(context: Context, preferOffline: Boolean, callback: SpeechEngine.Callback) {
        if (!isAvailableCache) {
            callback.onError(-1, "未集成讯飞 SDK，请使用系统内置识别")
            return
        }
        XfyunBridge.start(context, callback)
    }

    override fun stop() = XfyunBridge.stop()
    override fun cancel() = XfyunBridge.cancel()
}
