/*
 * Holds the outcome of one call. Factory builds either a success holding the converted body, or a
 * failure holding the exception with no body.
 */
package com.evrovan.teemo.translatepen.cloud.model

import okhttp3.Call

/** Result of one call: the converted body, or the exception that stopped it. */
class Response<out T> private constructor(
    val isFromCache: Boolean,
    val body: T?,
    val rawCall: Call?,
    val rawResponse: okhttp3.Response?,
    val exception: Throwable?
) {
    /**
     * Depends only on the exception, so a body built from a response with an HTTP error code still
     * counts as successful.
     */
    val isSuccessful: Boolean get() = exception == null

    /**
     * -1 when there is no raw response, for example a failure before any answer.
     */
    fun code(): Int = rawResponse?.code() ?: -1

    class Factory {
        fun <T> create(isFromCache: Boolean, body: T, rawCall: Call, rawResponse: okhttp3.Response?): Response<T> =
            Response(isFromCache, body, rawCall, rawResponse, null)

        fun create(isFromCache: Boolean, rawCall: Call?, rawResponse: okhttp3.Response?, exception: Throwable): Response<Nothing> =
            Response(isFromCache, null, rawCall, rawResponse, exception)
    }

    companion object {
        val factory = Factory()
    }
}
