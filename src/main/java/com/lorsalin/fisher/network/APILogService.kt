/*
 * Posts each log map as a JSON body, requests to log/request and responses to log/response, each
 * answered with MyResponse.
 */
package com.lorsalin.fisher.network

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface APILogService {

    @POST("log/request")
    suspend fun sendRequest(@Body args: HashMap<String, Any>): Response<MyResponse>

    @POST("log/response")
    suspend fun sendResponse(@Body args: HashMap<String, Any>): Response<MyResponse>
}
