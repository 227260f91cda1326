/*
 * Declares a request callback that also converts the raw HTTP response to T, with hooks for start,
 * the request itself, success and error.
 */
package com.evrovan.teemo.translatepen.cloud.callback

import com.evrovan.teemo.translatepen.cloud.convert.ResponseConverter
import com.evrovan.teemo.translatepen.cloud.model.Response
import com.evrovan.teemo.translatepen.cloud.request.Request

interface ResultCallback<T> : ResponseConverter<T> {

    fun onStart()

    fun onRequest(request: Request<T, *>)

    fun onSuccess(response: Response<T>)

    fun onError(response: Response<T>)
}
