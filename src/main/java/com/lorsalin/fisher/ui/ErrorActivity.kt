/*
 * Shows an error screen whose image and text come from the launching Intent. The system Back key,
 * the toolbar arrow and the retry button all restart either SplashActivity or MainActivity as the
 * only activity left in the task.
 */
package com.lorsalin.fisher.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import com.lorsalin.fisher.databinding.ActivityErrorBinding

class ErrorActivity : AppCompatActivity() {
    private lateinit var binding: ActivityErrorBinding

    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            backPress()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityErrorBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Для кнопки Назад.
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)

        // Both clicks go through the dispatcher to onBackPressedCallback, so they end in backPress
        // just like the system Back key.
        binding.toolbar.setNavigationOnClickListener { onBackPressed() }
        binding.retryBtn.setOnClickListener { onBackPressed() }

        // Ставим изображение и текст.
        val extras = intent?.extras
        if (extras != null) {
            val image = extras.getInt("image")
            binding.img.setImageResource(image)
            binding.text.setText(extras.getString("text"))
        }
    }

    // Обработка нажатия кнопки Назад.
    private fun backPress() {
        // Если вход не с Сплэша, то переход на Главную.
        val extras = intent.extras
        // Only a launch with isFromSplash set to true returns to the splash to retry.
        // finishAffinity then closes this activity and every activity below it in the task.
        if (extras == null || !extras.getBoolean("isFromSplash")) {
            startActivity(Intent(this, MainActivity::class.java))
        } else {
            startActivity(Intent(this, SplashActivity::class.java))
        }
        finishAffinity()
    }
}
