package com.torravik.antidrug

import com.torravik.antidrug.core.Prefs
import com.torravik.antidrug.net.ApiClient
import com.torravik.antidrug.repo.CourseRepo
import com.torravik.antidrug.repo.QuestionRepo
import org.junit.After
import java.net.ServerSocket

/**
 * Base of the Robolectric tests. Robolectric keeps static state between tests while it makes a new
 * App (and data dir) for each, so the process-wide singletons are cleared after every test: the
 * next test's App.onCreate then opens its own prefs and databases, as a fresh process does.
 * No backend answers unless a test starts the stand-in: ApiClient points at a closed loopback port.
 */
abstract class AppTest {
    init {
        // Port 0 picks a free port and use closes it again, so nothing listens at this URL.
        ApiClient.baseUrl = "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/api"
    }

    @After
    fun clearSingletons() {
        // Sets a static field by reflection; the names must match the declared field names
        // exactly.
        fun clear(owner: Class<*>, field: String, value: Any? = null) =
            owner.getDeclaredField(field).apply { isAccessible = true }.set(null, value)
        clear(Prefs::class.java, "instance")
        clear(QuestionRepo::class.java, "db")
        // lastQuestionId goes back to "" rather than null.
        clear(QuestionRepo::class.java, "lastQuestionId", "")
        clear(CourseRepo::class.java, "db")
    }
}
