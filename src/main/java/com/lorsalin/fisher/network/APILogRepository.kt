/*
 * Forwards request and response log maps unchanged to APILogService, one method each.
 */
package com.lorsalin.fisher.network

class APILogRepository(private val apiLogService: APILogService) {

    suspend fun sendRequest(args: HashMap<String, Any>) = apiLogService.sendRequest(args)

    suspend fun sendResponse(args: HashMap<String, Any>) = apiLogService.sendResponse(args)
}
