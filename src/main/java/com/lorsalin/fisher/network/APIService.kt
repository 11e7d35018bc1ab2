/*
 * Declares the push and analytics calls. push/init and push/subscribe carry their token and user
 * as query parameters, and subscribe also sends a raw body. analytics sends its map as form
 * fields.
 */
package com.lorsalin.fisher.network

import okhttp3.RequestBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Query

interface APIService {

    /**
     * Retrofit leaves a null token out of the query string.
     */
    @POST("push/init")
    suspend fun initPushLanguage(
        @Query("token") tokenFCM: String?,
        @Query("language") language: String
    ): Response<MyResponse>

    @POST("push/subscribe")
    suspend fun subscribeToPushCurrentUser(
        @Query("token") tokenFCM: String,
        @Query("userUUID") userUUID: String,
        @Body body: RequestBody
    ): Response<MyResponse>

    @FormUrlEncoded
    @POST("analytics")
    suspend fun analytics(@FieldMap args: HashMap<String, String>): Response<MyResponse>
}
