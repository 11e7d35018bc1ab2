/*
 * Drives SplashActivity through each of its outcomes against Backend. With a device id and a
 * network, the device's token is registered with language en and the config's site is saved.
 * MainActivity then opens with the push extras under new names. With no network, a refused
 * registration or an unreachable backend, the error screen opens instead. Every way out of that
 * screen starts SplashActivity again.
 */
package com.lorsalin.fisher

import android.content.Intent
import android.net.ConnectivityManager
import android.provider.Settings
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.widget.Toolbar
import com.lorsalin.fisher.ui.ErrorActivity
import com.lorsalin.fisher.ui.MainActivity
import com.lorsalin.fisher.ui.SplashActivity
import com.pixplicity.easyprefs.library.Prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class SplashTest : AppTest() {

    @Test
    fun launchWithNetworkRegistersDeviceAndOpensMainWithPushExtras() {
        // Backend stores the registration under this id, so the language assertion below looks it
        // up by device-1.
        Settings.System.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        val launch = Intent(app, SplashActivity::class.java)
            .putExtra("link", "https://example.com/old")
            .putExtra("linkurl", "https://example.com/promo")
            .putExtra("campaignUUID", "c-1")
            .putExtra("playerUUID", "p-1")
        // Back is swallowed while the answer is awaited.
        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).create().start().get()
        splash.onBackPressedDispatcher.onBackPressed()
        assertFalse(splash.isFinishing)

        // The test expects linkurl, not link, to become extra_link.
        val main = nextStarted()
        assertEquals(MainActivity::class.java.name, main.component?.className)
        assertEquals("https://example.com/promo", main.getStringExtra("extra_link"))
        assertEquals("c-1", main.getStringExtra("extra_campaign"))
        assertEquals("p-1", main.getStringExtra("extra_player"))
        assertEquals("en", Backend.tokens["device-1"])
        // The saved site is the value Backend serves from its config file.
        assertEquals("https://example.com/", Prefs.getString("site", null))
    }

    @Test
    fun launchWithoutNetworkShowsNetworkErrorAndEachWayBackRetriesSplash() {
        // With no active network, isConnected returns false, so the error screen is expected to
        // show the network image and text.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val intent = nextStarted()

        // There are three ways out of the error screen: Retry, the toolbar's navigation button
        // (its only ImageButton child) and the system back press.
        val ways = listOf<(ErrorActivity) -> Unit>(
            { it.findViewById<View>(R.id.retryBtn).performClick() },
            { toolbar ->
                val bar = toolbar.findViewById<Toolbar>(R.id.toolbar)
                (0 until bar.childCount).map(bar::getChildAt).single { it is ImageButton }.performClick()
            },
            { it.onBackPressedDispatcher.onBackPressed() }
        )
        // Each round builds a fresh ErrorActivity from the same intent, so every way out starts
        // from the same screen.
        for (goBack in ways) {
            val error = openError(intent, R.drawable.network_error, R.string.network_error)
            goBack(error)
            assertEquals(SplashActivity::class.java.name, nextStarted().component?.className)
            assertTrue(error.isFinishing)
        }
    }

    @Test
    fun launchThatTheBackendRefusesShowsSiteErrorAndRetriesSplash() {
        // Without a device id the backend refuses the registration.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        val error = openError(nextStarted(), R.drawable.info_error, R.string.site_error)

        error.findViewById<View>(R.id.retryBtn).performClick()
        assertEquals(SplashActivity::class.java.name, nextStarted().component?.className)
    }

    @Test
    fun launchWhileTheBackendCannotBeReachedShowsSiteError() {
        Settings.System.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        // Nothing listens on port 1 of this machine, so the registration call throws.
        loadKoinModules(module(override = true) {
            // Only the Retrofit single is overridden. The service singletons resolve it on first
            // use, so they pick up this unreachable address.
            single { Retrofit.Builder().baseUrl("http://127.0.0.1:1/").addConverterFactory(GsonConverterFactory.create()).build() }
        })
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // A call that throws, not only an answer that refuses, is expected to end on the site
        // error.
        openError(nextStarted(), R.drawable.info_error, R.string.site_error)
    }
}
