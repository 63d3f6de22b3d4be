package com.zalvara.android.data.retrofitwrapper

import com.justadeveloper96.helpers.arch.Status

/**
 * A value with the state of its load: data may come with LOADING (what is already there) and ERROR.
 */
data class Resource<out T>(val status: Status, val data: T?, val message: String?) {
    companion object {
        fun <T> success(data: T?): Resource<T> = Resource(Status.SUCCESS, data, null)
        fun <T> error(message: String?, data: T? = null): Resource<T> = Resource(Status.ERROR, data, message)
        fun <T> loading(data: T? = null): Resource<T> = Resource(Status.LOADING, data, null)
        fun <T> empty(message: String?): Resource<T> = Resource(Status.EMPTY, null, message)
    }
}
