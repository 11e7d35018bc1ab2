/*
 * Hands the config request straight to APIConfigService, returning Retrofit's Response.
 */
package com.lorsalin.fisher.network

class APIConfigRepository(private val apiConfigService: APIConfigService) {

    suspend fun getAppConfig() = apiConfigService.getAppConfig()
}
