package com.torravik.antidrug.service

import android.os.SystemClock
import android.view.View
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.widget.EditText
import android.widget.TextView
import com.torravik.antidrug.AppTest
import com.torravik.antidrug.core.Prefs
import com.torravik.antidrug.model.Question
import com.torravik.antidrug.model.QuestionPack
import com.torravik.antidrug.repo.QuestionDb
import org.junit.After
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.util.Date
import java.util.concurrent.TimeUnit

/**
 * Drives the guard as the system does: the accessibility service connects and reports windows.
 * The app's packages are instrumented so that System.currentTimeMillis() follows the looper's clock.
 */
@Config(instrumentedPackages = ["com.torravik.antidrug.core", "com.torravik.antidrug.service"])
abstract class GuardHarness : AppTest() {
    init {
        // The looper's clock starts in 1970 while Calendar reads the real date: start it now.
        SystemClock.setCurrentTimeMillis(Date().time)
    }
    protected val app = RuntimeEnvironment.getApplication()
    protected val prefs: Prefs get() = Prefs.get(app)
    protected var guard: ServiceController<GuardService>? = null
    private lateinit var acc: UsageAccessibilityService

    @After
    fun destroyGuard() {
        guard?.destroy()
    }

    /** Only these questions are enabled. */
    protected fun questions(vararg qs: Question) {
        QuestionDb(app).use { db ->
            db.listPacks().forEach { db.setPackEnabled(it.id, false) }
            db.savePack(QuestionPack(id = "test", name = "test", questions = qs.toList(), enabled = true), "local")
        }
    }

    /** The accessibility service connects; the guard it starts is created from the started intent. */
    protected fun connect() {
        acc = Robolectric.setupService(UsageAccessibilityService::class.java)
        UsageAccessibilityService::class.java.getDeclaredMethod("onServiceConnected")
            .apply { isAccessible = true }.invoke(acc)
        shadowOf(app).nextStartedService?.let {
            guard = Robolectric.buildService(GuardService::class.java, it).create().startCommand(0, 1)
        }
    }

    protected fun front(pkg: String) {
        acc.onAccessibilityEvent(AccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED)
            .apply { packageName = pkg })
        ShadowLooper.idleMainLooper()
    }

    protected fun minutes(n: Long) = ShadowLooper.idleMainLooper(n, TimeUnit.MINUTES)

    protected fun overlay(): View? =
        Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views.firstOrNull()

    protected fun view(id: Int): View = overlay()!!.findViewById(id)

    protected fun click(id: Int) {
        view(id).performClick()
        ShadowLooper.idleMainLooper()
    }

    protected fun text(id: Int) = (view(id) as TextView).text.toString()

    protected fun type(answer: String) = (view(com.torravik.antidrug.R.id.etQuizAnswer) as EditText).setText(answer)
}
