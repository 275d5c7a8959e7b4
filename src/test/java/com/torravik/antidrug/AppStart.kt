package com.torravik.antidrug

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.torravik.antidrug.net.ApiClient
import com.torravik.antidrug.stubs.BackendStub
import com.torravik.antidrug.ui.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import java.io.File

/**
 * The start (README): runs the app in Robolectric, its host here, as a phone does. The backend
 * stand-in from stubs/ serves on 127.0.0.1 and ApiClient points at it before Robolectric creates
 * App from the manifest; then the launcher activity starts, and the screen it ends on is printed
 * (its visible texts) and saved as target/start-screen.png. Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
class AppStart {

    @Test
    fun start() {
        val backend = BackendStub().start()
        // Set before the launcher is built, because the application is only created lazily.
        ApiClient.baseUrl = backend.baseUrl
        ApiClient.webBase = backend.baseUrl.removeSuffix("api")
        try {
            var activity: Activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // A launcher that hands on (a first run goes to onboarding) and finishes: follow it.
            while (activity.isFinishing) {
                val next = shadowOf(activity).nextStartedActivity ?: break
                activity = Robolectric.buildActivity(Class.forName(next.component!!.className)
                    .asSubclass(Activity::class.java), next).setup().get()
            }
            println("== ${activity.javaClass.simpleName} ==")
            printTexts(activity.window.decorView)
            val root = activity.window.decorView
            // Bitmap sizes must be at least 1, so an unlaid-out window still yields an image.
            val bmp = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bmp))
            val out = File("target/start-screen.png")
            out.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screenshot: ${out.absolutePath}")
        } finally {
            // The backend is closed even when the start fails.
            backend.close()
        }
    }

    private fun printTexts(v: View) {
        // Hidden views and their subtrees are left out of the printout.
        if (!v.isShown) return
        if (v is TextView && v.text.isNotBlank()) println(v.text)
        if (v is ViewGroup) for (i in 0 until v.childCount) printTexts(v.getChildAt(i))
    }
}
