package com.lorsalin.fisher.ui

import android.content.Intent
import android.os.Bundle
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.lorsalin.fisher.R
import com.lorsalin.fisher.data.MyViewModel
import com.lorsalin.fisher.databinding.ActivityMainBinding
import com.lorsalin.fisher.utils.isConnected
import com.pixplicity.easyprefs.library.Prefs
import org.koin.androidx.viewmodel.ext.android.viewModel

class MainActivity : AppCompatActivity() {
    private lateinit var binding: ActivityMainBinding

    // Получаем viewModel.
    private val viewModel: MyViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A page of the main frame that fails to load opens the error screen, whose Retry
        // comes back here.
        binding.webView.webViewClient = object : WebViewClient() {
            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                if (request.isForMainFrame) startErrorActivity()
            }
        }

        // A recreated screen has reported its push already.
        openLink(intent, savedInstanceState == null)
    }

    // The notification reuses a MainActivity at the top of its task.
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        openLink(intent, true)
    }

    // Shows the push link, else the site that the backend's config names, and reports the
    // opened push under the keys of its data.
    private fun openLink(intent: Intent, report: Boolean) {
        binding.webView.loadUrl(intent.getStringExtra("extra_link") ?: Prefs.getString("site", ""))

        val campaign = intent.getStringExtra("extra_campaign")
        val player = intent.getStringExtra("extra_player")
        if (report && campaign != null && player != null) {
            viewModel.analytics(hashMapOf("campaignUUID" to campaign, "playerUUID" to player))
        }
    }

    private fun startErrorActivity() {
        val offline = !isConnected(this)
        val intent = Intent(this, ErrorActivity::class.java)
        intent.putExtra("image", if (offline) R.drawable.network_error else R.drawable.info_error)
        intent.putExtra("text", getString(if (offline) R.string.network_error else R.string.site_error))
        startActivity(intent)
        finish()
    }
}
