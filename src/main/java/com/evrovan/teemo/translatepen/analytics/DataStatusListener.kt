/*
 * Calls the wrapped listener with the ResponseData status cast to T?, and that cast is not checked
 * at runtime.
 */
package com.evrovan.teemo.translatepen.analytics

import com.evrovan.teemo.translatepen.bean.ResponseData

internal class DataStatusListener<T>(
        private val callback: (status: T?) -> Unit
) : (ResponseData) -> Unit {
    override fun invoke(response: ResponseData) {
        callback(response.status as T?)
    }
}
