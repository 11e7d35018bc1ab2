package com.lorsalin.fisher.network

import okhttp3.RequestBody

class ApiRepository(private val apiService: APIService) {

    // Without Play Services the device id stands in for the token, and it may be missing.
    suspend fun initPushLanguage(tokenFCM: String?, language: String) =
        apiService.initPushLanguage(tokenFCM, language)

    suspend fun subscribeToPushCurrentUser(tokenFCM: String, userUUID: String, body: RequestBody) =
        apiService.subscribeToPushCurrentUser(tokenFCM, userUUID, body)

    suspend fun analytics(args: HashMap<String, String>) = apiService.analytics(args)
}
