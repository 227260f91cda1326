package com.evrovan.teemo.translatepen.cloud.model

/** Query parameters, in the order they were put. */
class HttpParams {
    val params = LinkedHashMap<String, String>()

    fun put(key: String, value: String): HttpParams {
        params[key] = value
        return this
    }

    fun put(other: HttpParams?): HttpParams {
        other?.let { params.putAll(it.params) }
        return this
    }
}
