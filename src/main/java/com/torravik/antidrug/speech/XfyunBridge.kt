/*
 * Drives the iFlytek recognizer through reflection, looking up its engine class by name at run
 * time. start copies the bundled assets/iflytek files into filesDir/iflytek, creates a recognizer,
 * builds params whose resourcePath names that folder, then calls startListening; every failure
 * reaches the caller only through callback.onError. stop and cancel call static methods and drop
 * any error.
 */
package com.torravik.antidrug.speech

import android.content.Context
import com.torravik.antidrug.core.Prefs
import java.io.File
import java.io.FileOutputStream

/**
 * 讯飞 SDK 的反射桥接层。
 *
 * 全部通过反射调用，即使 SDK 未打包进 APK，编译期也不会因为引用缺失导致构建失败。
 */
internal object XfyunBridge {

    private var created = false
    private var currentCallback: SpeechEngine.Callback? = null

    /**
     * Looked up again on every read; catching Throwable also turns linkage errors into false.
     */
    val sdkPresent: Boolean
        get() = try {
            Class.forName("com.iflytek.msr.msc.IFlytekSpeech"); true
        } catch (_: Throwable) { false }

    fun start(context: Context, callback: SpeechEngine.Callback) {
        if (!sdkPresent) {
            callback.onError(-1, "未集成讯飞 SDK")
            return
        }
        currentCallback = callback
        try {
            // 先把 assets/iflytek/ 下的资源包拷贝到 filesDir/iflytek/
            copyAssets(context, "iflytek", File(context.filesDir, "iflytek"))
            // Arguments run left to right, so the recognizer exists before params are built; a
            // null from either throws and is caught below.
            val code = invokeStartListening(createRecognizer(context), buildParams(context))
            // 返回 0 表示启动成功
            if (code != 0) {
                callback.onError(code, "讯飞启动失败($code)")
            }
        } catch (t: Throwable) {
            // Missing methods, nested classes or null results all end here as code -1.
            callback.onError(-1, t.message ?: "讯飞调用异常")
        }
    }

    fun stop() {
        runCatching {
            val engineClass = Class.forName("com.iflytek.msr.msc.IFlytekSpeech")
            // Called with a null receiver; a missing class or method is ignored.
            engineClass.methods.firstOrNull { it.name == "stopListening" }?.invoke(null)
        }
    }

    fun cancel() {
        runCatching {
            val engineClass = Class.forName("com.iflytek.msr.msc.IFlytekSpeech")
            engineClass.methods.firstOrNull { it.name == "cancel" }?.invoke(null)
        }
        currentCallback = null
    }

    private fun createRecognizer(context: Context): Any {
        val engineClass = Class.forName("com.iflytek.msr.msc.IFlytekSpeech")
        val create = engineClass.methods.firstOrNull { it.name == "createSpeechRecognizer" && it.parameterTypes.size == 1 }
            ?: error("未找到 createSpeechRecognizer")
        return create.invoke(null, context)!!
    }

    private fun buildParams(context: Context): Any {
        val engineClass = Class.forName("com.iflytek.msr.msc.IFlytekSpeech")
        val init = engineClass.methods.firstOrNull { it.name == "init" && it.parameterTypes.size == 2 }
            ?: error("未找到 init")
        val recParams = engineClass.classes.firstOrNull { it.simpleName == "RecognizerParams" }
            ?.getDeclaredConstructor()?.newInstance()
            ?: error("未找到 RecognizerParams")
        // 设置字段：资源路径 + appid + 结果格式 + 尾端静音时长
        setFieldIfPresent(recParams, "resourcePath", File(context.filesDir, "iflytek").absolutePath)
        setFieldIfPresent(recParams, "appid", Prefs.get(context).xfyunAppId)
        setFieldIfPresent(recParams, "resultType", "json")
        setFieldIfPresent(recParams, "vadEos", "2000")
        // Fields absent from RecognizerParams are skipped silently; init's result, not recParams
        // itself, becomes the params passed to startListening.
        return init.invoke(null, recParams, null)!!
    }

    private fun invokeStartListening(engine: Any, params: Any): Int {
        val engineClass = engine.javaClass
        // Prefers a two-argument overload whose second parameter type accepts params' class,
        // otherwise falls back to the first startListening found.
        val start = engineClass.methods.firstOrNull {
            it.name == "startListening" && it.parameterTypes.size == 2 &&
                it.parameterTypes[1].isAssignableFrom(params.javaClass)
        }
            ?: engineClass.methods.firstOrNull { it.name == "startListening" }
            ?: error("未找到 startListening")
        // 返回值可能是 Int 或数字字符串，无法解析时视为 0
        return when (val result = start.invoke(engine, params, null)) {
            is Int -> result
            is String -> result.toIntOrNull() ?: 0
            else -> 0
        }
    }

    private fun setFieldIfPresent(obj: Any, name: String, value: Any?) {
        runCatching {
            // 沿继承链查找同名字段，找到第一个即设置
            var cls: Class<*>? = obj.javaClass
            // Set errors such as a type mismatch are swallowed; if no class declares the name,
            // nothing changes.
            while (cls != null) {
                val field = cls.declaredFields.firstOrNull { it.name == name }
                if (field != null) {
                    field.isAccessible = true
                    field.set(obj, value)
                    return
                }
                cls = cls.superclass
            }
        }
    }

    private fun copyAssets(context: Context, assetDir: String, dest: File) {
        if (!dest.exists()) {
            dest.mkdirs()
        }
        // Copies only top-level entries, overwriting earlier copies on each start; a null listing
        // copies nothing.
        val names = context.assets.list(assetDir) ?: return
        for (name in names) {
            context.assets.open("$assetDir/$name").use { input ->
                FileOutputStream(File(dest, name)).use { output ->
                    input.copyTo(output)
                }
            }
        }
    }
}
