package com.evrovan.teemo.translatepen.cloud.request

import com.evrovan.teemo.translatepen.cloud.CloudClient
import com.evrovan.teemo.translatepen.cloud.call.AsyncCall
import com.evrovan.teemo.translatepen.cloud.convert.ResponseConverter
import com.evrovan.teemo.translatepen.cloud.model.HttpHeaders
import com.evrovan.teemo.translatepen.cloud.model.HttpParams
import okhttp3.Call
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.Okio

/**
 * One HTTP request: url, query parameters and headers (the client's common ones first), the
 * converter of the response body and the retry count on timeouts.
 */
@Suppress("UNCHECKED_CAST")
abstract class Request<T, R : Request<T, R>>(val url: String) {
    val params = HttpParams().put(CloudClient.getInstance().getParams())
    val headers = HttpHeaders().put(CloudClient.getInstance().getHeaders())
    private var converter: ResponseConverter<T>? = null
    private var retryCount = CloudClient.getInstance().getRetryCount()
    var tag: Any? = null
    /** The call used in place of a plain AsyncCall, when one is set. */
    var commonPolicy: AsyncCall<T>? = null
    /** Told the number of bytes each time part of the request body is written. */
    var uploadProgress: ((Long) -> Unit)? = null

    fun converter(converter: ResponseConverter<T>): R {
        this.converter = converter
        return this as R
    }

    fun getConverter(): ResponseConverter<T>? = converter

    fun retryCount(count: Int): R {
        retryCount = count
        return this as R
    }

    fun getRetryCount() = retryCount

    fun headers(key: String, value: String): R {
        headers.put(key, value)
        return this as R
    }

    fun params(key: String, value: String): R {
        params.put(key, value)
        return this as R
    }

    fun tag(tag: Any?): R {
        this.tag = tag
        return this as R
    }

    /** The request body; null for requests without one. */
    protected open fun generateBody(): RequestBody? = null

    protected abstract fun method(builder: okhttp3.Request.Builder, body: RequestBody?): okhttp3.Request.Builder

    fun getRawCall(): Call {
        val urlBuilder = HttpUrl.parse(url)!!.newBuilder()
        params.params.forEach { (k, v) -> urlBuilder.addQueryParameter(k, v) }
        val builder = okhttp3.Request.Builder().url(urlBuilder.build()).tag(tag)
        headers.headers.forEach { (k, v) -> builder.header(k, v) }
        val body = generateBody()?.let { raw -> uploadProgress?.let { CountingBody(raw, it) } ?: raw }
        return CloudClient.getInstance().getOkHttpClient().newCall(method(builder, body).build())
    }

    /** Passes the body through, telling the listener how many bytes were written each time. */
    private class CountingBody(private val body: RequestBody, private val listener: (Long) -> Unit) : RequestBody() {
        override fun contentType(): MediaType? = body.contentType()
        override fun contentLength(): Long = body.contentLength()
        override fun writeTo(sink: BufferedSink) {
            val counting = object : okio.ForwardingSink(sink) {
                override fun write(source: okio.Buffer, byteCount: Long) {
                    super.write(source, byteCount)
                    listener(byteCount)
                }
            }
            val buffered = Okio.buffer(counting)
            body.writeTo(buffered)
            buffered.flush()
        }
    }
}
