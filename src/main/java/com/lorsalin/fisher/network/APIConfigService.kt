/*
 * GET config answers a name-to-value string map decoded by Gson.
 */
package com.lorsalin.fisher.network

import retrofit2.Response
import retrofit2.http.GET

interface APIConfigService {

    @GET("config")
    suspend fun getAppConfig(): Response<Map<String, String>>
}
