/*
 * Sets up process-wide state before any screen runs. Prefs is built over the default shared
 * preferences in private mode. Koin is then started with the network, repository and view model
 * modules, which take their Android context from this App.
 */
package com.lorsalin.fisher

import android.app.Application
import android.content.ContextWrapper
import com.lorsalin.fisher.di.networkModule
import com.lorsalin.fisher.di.repositoryModule
import com.lorsalin.fisher.di.viewModelModule
import com.pixplicity.easyprefs.library.Prefs
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

class App : Application() {

    override fun onCreate() {
        super.onCreate()

        Prefs.Builder()
            .setContext(this)
            .setMode(ContextWrapper.MODE_PRIVATE)
            .setPrefsName(packageName)
            .setUseDefaultSharedPreference(true)
            .build()

        startKoin {
            androidContext(this@App)
            modules(networkModule, repositoryModule, viewModelModule)
        }
    }
}
