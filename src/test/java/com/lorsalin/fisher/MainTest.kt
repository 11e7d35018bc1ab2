/*
 * Checks MainActivity against Backend. A push intent loads its link and reports the push's
 * campaign and player. A later intent without a link loads the saved site. A failed main-frame
 * load opens the error screen, whose Retry returns to MainActivity.
 */
package com.lorsalin.fisher

import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.lorsalin.fisher.ui.MainActivity
import com.lorsalin.fisher.utils.saveConfig
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MainTest : AppTest() {

    @Test
    fun showsPushLinkReportsThePushAndFallsBackToConfigSite() {
        saveConfig(mapOf("site" to "https://example.com/site"))
        val push = Intent(app, MainActivity::class.java)
            .putExtra("extra_link", "https://example.com/promo")
            .putExtra("extra_campaign", "c-4")
            .putExtra("extra_player", "p-4")
        val controller = Robolectric.buildActivity(MainActivity::class.java, push).setup()
        val web = shadowOf(controller.get().findViewById<WebView>(R.id.webView))
        assertEquals("https://example.com/promo", web.lastLoadedUrl)
        // The report reaches Backend asynchronously, so the test polls until the posted form
        // fields have been stored.
        waitFor { Backend.analytics.contains(mapOf("campaignUUID" to "c-4", "playerUUID" to "p-4")) }

        // This intent has no extra_link and goes through onNewIntent, so the site saved above is
        // loaded. It has no campaign or player, so nothing is reported.
        controller.newIntent(Intent(app, MainActivity::class.java))
        assertEquals("https://example.com/site", web.lastLoadedUrl)
    }

    @Test
    fun pageThatFailsOpensErrorWhoseRetryOpensMain() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val web = main.findViewById<WebView>(R.id.webView)
        // MainActivity's client reads only isForMainFrame; the other members just satisfy the
        // interface.
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://example.com/")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val failure = object : WebResourceError() {
            override fun getErrorCode() = WebViewClient.ERROR_CONNECT
            override fun getDescription() = "refused"
        }
        // The client that MainActivity installed is called directly, as a failed page load would
        // call it.
        shadowOf(web).webViewClient.onReceivedError(web, request, failure)

        // The device counts as connected here, so MainActivity picks the site error image and
        // text, not the network ones.
        val error = openError(nextStarted(), R.drawable.info_error, R.string.site_error)
        error.findViewById<View>(R.id.retryBtn).performClick()
        assertEquals(MainActivity::class.java.name, nextStarted().component?.className)
    }
}
