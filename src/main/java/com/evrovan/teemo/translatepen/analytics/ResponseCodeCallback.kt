/*
 * Gives a listener the status code of a ResponseData, cast to T, though the listener also accepts
 * null.
 */
package com.evrovan.teemo.translatepen.analytics

import com.evrovan.teemo.translatepen.bean.ResponseData

internal class ResponseCodeCallback<T>(
        private val callback: (code: T?) -> Unit
) : (ResponseData) -> Unit {
    override fun invoke(response: ResponseData) {
        callback(response.status.code as T)
    }

}
