/*
 * Passes the ResponseData status on as T. Because T is erased, a wrong type fails only where the
 * listener uses it.
 */
package com.evrovan.teemo.translatepen.analytics

import com.evrovan.teemo.translatepen.bean.ResponseData

internal class DataStatusNotifier<T>(
        private val callback: (status: T) -> Unit

) : (ResponseData) -> Unit {
    override fun invoke(response: ResponseData) {
        callback.invoke(response.status as T)
    }
}
