package com.evrovan.teemo.translatepen.cloud.model

/** Request headers, in the order they were put. */
class HttpHeaders {
    val headers = LinkedHashMap<String, String>()

    fun put(key: String, value: String): HttpHeaders {
        headers[key] = value
        return this
    }

    fun put(other: HttpHeaders?): HttpHeaders {
        other?.let { headers.putAll(it.headers) }
        return this
    }
}
