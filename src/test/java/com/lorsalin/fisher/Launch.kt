package com.lorsalin.fisher

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.provider.Settings
import android.webkit.WebView
import android.widget.TextView
import com.lorsalin.fisher.ui.MainActivity
import com.lorsalin.fisher.ui.SplashActivity
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/**
 * The start command (see README), not a test: launches SplashActivity as the launcher would, with
 * the push extras given as -Dlinkurl, -Dlink, -DcampaignUUID and -DplayerUUID, on a device whose id
 * is -DdeviceId (none with -DdeviceId=), offline with -Doffline, and prints the screen it reached.
 */
class Launch : AppTest() {

    @Test
    fun launch() {
        System.getProperty("deviceId", "device-1").takeIf { it.isNotEmpty() }?.let {
            Settings.System.putString(app.contentResolver, Settings.Secure.ANDROID_ID, it)
        }
        if (System.getProperty("offline") != null) {
            shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        }
        val intent = Intent(app, SplashActivity::class.java)
        for (key in listOf("linkurl", "link", "campaignUUID", "playerUUID")) {
            System.getProperty(key)?.let { intent.putExtra(key, it) }
        }
        Robolectric.buildActivity(SplashActivity::class.java, intent).setup()

        val next = nextStarted()
        val screen = Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next).setup().get()
        println("Reached ${screen.javaClass.simpleName} with ${next.extras}")
        if (screen is MainActivity) {
            println("It shows ${shadowOf(screen.findViewById<WebView>(R.id.webView)).lastLoadedUrl}")
        } else {
            println("It shows: ${screen.findViewById<TextView>(R.id.text).text}")
        }
    }
}
