package com.lorsalin.fisher.utils

import android.content.Context
import android.net.ConnectivityManager
import com.pixplicity.easyprefs.library.Prefs

/**
 * Keeps each value of the backend's config in Prefs under its own name, such as "site".
 */
fun saveConfig(config: Map<String, String>) {
    config.forEach { (name, value) -> Prefs.putString(name, value) }
}

fun isConnected(context: Context): Boolean {
    val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    return connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork) != null
}
