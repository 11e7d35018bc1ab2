/*
 * Provides one Retrofit and, from it, the three API interfaces as Koin singletons. Each service
 * resolves the Retrofit when first requested.
 */
package com.lorsalin.fisher.di

import com.lorsalin.fisher.R
import com.lorsalin.fisher.network.APIConfigService
import com.lorsalin.fisher.network.APILogService
import com.lorsalin.fisher.network.APIService
import org.koin.android.ext.koin.androidContext
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

val networkModule = org.koin.dsl.module {
    // One Retrofit for the backend whose address the backend_url setting gives.
    single {
        // Retrofit rejects a base URL whose path does not end in a slash, so backend_url must end
        // with one.
        Retrofit.Builder()
            .baseUrl(androidContext().getString(R.string.backend_url))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
    single { get<Retrofit>().create(APIService::class.java) }
    single { get<Retrofit>().create(APIConfigService::class.java) }
    single { get<Retrofit>().create(APILogService::class.java) }
}
