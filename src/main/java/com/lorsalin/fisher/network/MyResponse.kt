package com.lorsalin.fisher.network

/**
 * The backend's answer to each call: whether it took the request, and what it says of it.
 */
data class MyResponse(val success: Boolean, val message: String?)
