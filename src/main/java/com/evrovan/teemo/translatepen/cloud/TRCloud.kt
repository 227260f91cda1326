package com.evrovan.teemo.translatepen.cloud

import com.evrovan.teemo.translatepen.cloud.request.GetRequest
import com.evrovan.teemo.translatepen.cloud.request.PutRequest

/** Entry point for building requests on the shared CloudClient. */
object TRCloud {
    fun <T> get(url: String): GetRequest<T> = GetRequest(url)

    fun <T> put(url: String): PutRequest<T> = PutRequest(url)
}
