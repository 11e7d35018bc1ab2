/*
 * Startup screen that checks the network, asks MyViewModel to initialise push and then routes to
 * MainActivity or ErrorActivity based on the status published in pushData. Link, campaign and
 * player values found in the launch Intent are kept in fields by onNewIntent and passed on as
 * extras when MainActivity starts. Without a connection initPush is skipped and the error screen
 * opens with type 1, while an ERROR status opens it with type 2.
 */
package com.lorsalin.fisher.ui

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.lorsalin.fisher.R
import com.lorsalin.fisher.data.MyViewModel
import com.lorsalin.fisher.databinding.ActivitySplashBinding
import com.lorsalin.fisher.utils.Status
import com.lorsalin.fisher.utils.isConnected
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class SplashActivity : AppCompatActivity() {
    private lateinit var binding: ActivitySplashBinding

    /**
     * These three fields are filled by onNewIntent and read only in startMainActivity. Each one
     * stays null when its key is absent.
     */
    private var newLink: String? = null

    private var campaign: String? = null
    private var player: String? = null

    // Получаем viewModel.
    private val viewModel: MyViewModel by viewModel()

    // Для кнопки Назад.
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        // Back is swallowed here, so the user cannot leave the splash before routing finishes.
        override fun handleOnBackPressed() {
            // Тут ничего не делаем.
        }
    }

    override fun onResume() {
        super.onResume()

        // Скрываем панель навигации и делаем status bar прозрачным.
        if (window != null) {
            // Hides the navigation bar and makes the status bar translucent, and this is applied
            // again on each resume.
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            window.addFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
            )
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                window.attributes.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        // Reads the same keys as the push data payload, with linkurl taking priority over link. An
        // Intent without extras leaves the earlier values in place.
        if (intent.extras != null) {
            var link = intent.getStringExtra("linkurl")
            if (link == null) {
                link = intent.getStringExtra("link")
            }
            newLink = link
            campaign = intent.getStringExtra("campaignUUID")
            player = intent.getStringExtra("playerUUID")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivitySplashBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Для кнопки Назад.
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        // Проверяем подключение к сети.
        if (isConnected(this)) {
            viewModel.initPush(this)
        } else {
            startErrorActivity(1)
        }

        // Подписываемся на изменения.
        viewModel.pushData.removeObservers(this)
        // Removing observers first leaves a single observer bound to this activity. Statuses other
        // than ERROR and SUCCESS are ignored, so the splash stays up until one of those two
        // arrives.
        viewModel.pushData.observe(this) { result ->
            when (result.status) {
                Status.ERROR -> {
                    startErrorActivity(2)
                }

                Status.SUCCESS -> {
                    startMainActivity()
                }

                else -> {}
            }
        }

        // Called by hand because onNewIntent is not invoked for the Intent that created the
        // activity.
        onNewIntent(intent)
    }

    private fun startMainActivity() {
        // The coroutine runs on the main thread and is cancelled if the activity is destroyed
        // first. finish removes the splash so that Back from MainActivity does not return here.
        lifecycleScope.launch {
            val intent = Intent(this@SplashActivity, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)

            if (newLink != null) {
                intent.putExtra("extra_link", newLink)
            }
            if (campaign != null) {
                intent.putExtra("extra_campaign", campaign)
            }
            if (player != null) {
                intent.putExtra("extra_player", player)
            }
            startActivity(intent)
            finish()
        }
    }

    private fun startErrorActivity(type: Int) {
        lifecycleScope.launch {
            val intent = Intent(this@SplashActivity, ErrorActivity::class.java)
            intent.putExtra("isFromSplash", true)
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)

            // Type 1 shows the network error, and any other value, such as the 2 used for an ERROR
            // status, shows the site error.
            if (type == 1) {
                intent.putExtra("image", R.drawable.network_error)
                intent.putExtra("text", getString(R.string.network_error))
            } else {
                intent.putExtra("image", R.drawable.info_error)
                intent.putExtra("text", getString(R.string.site_error))
            }
            startActivity(intent)
            finish()
        }
    }
}
