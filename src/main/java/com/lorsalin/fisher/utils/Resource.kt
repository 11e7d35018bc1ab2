package com.lorsalin.fisher.utils

enum class Status {
    SUCCESS,
    ERROR,
    LOADING
}

/**
 * A result as observers see it: its status, the data, and the message of an error.
 */
data class Resource<out T>(val status: Status, val data: T?, val message: String?) {

    companion object {
        fun <T> success(data: T?): Resource<T> = Resource(Status.SUCCESS, data, null)

        fun <T> error(message: String, data: T?): Resource<T> = Resource(Status.ERROR, data, message)

        fun <T> loading(data: T?): Resource<T> = Resource(Status.LOADING, data, null)
    }
}
