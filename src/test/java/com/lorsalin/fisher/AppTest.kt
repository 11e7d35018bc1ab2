package com.lorsalin.fisher

import android.content.Intent
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import com.lorsalin.fisher.ui.ErrorActivity
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Runs the real App (Prefs, Koin) under Robolectric against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: App = RuntimeEnvironment.getApplication() as App

    init {
        Backend.start()
    }

    // Koin is global: each test's App starts it again.
    @After
    fun stopApp() {
        stopKoin()
    }

    /** Runs the main looper until [done] holds, for five seconds at most. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** The next activity that the app starts. */
    fun nextStarted(): Intent {
        var intent: Intent? = null
        waitFor { shadowOf(app).nextStartedActivity.also { intent = it } != null }
        return intent!!
    }

    /** Opens the error screen that [intent] starts, and checks the image and text it shows. */
    fun openError(intent: Intent, image: Int, text: Int): ErrorActivity {
        assertEquals(ErrorActivity::class.java.name, intent.component?.className)
        val error = Robolectric.buildActivity(ErrorActivity::class.java, intent).setup().get()
        assertEquals(image, shadowOf(error.findViewById<ImageView>(R.id.img).drawable).createdFromResId)
        assertEquals(app.getString(text), error.findViewById<TextView>(R.id.text).text.toString())
        return error
    }
}
