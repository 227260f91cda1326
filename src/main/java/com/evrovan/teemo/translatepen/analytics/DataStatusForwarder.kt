/*
 * Forwards a ResponseData status to a listener typed with a non-null T, through an unchecked cast.
 */
package com.evrovan.teemo.translatepen.analytics

import com.evrovan.teemo.translatepen.bean.ResponseData

internal class DataStatusForwarder<T : Any>(
        private val callback: (status: T) -> Unit
) : (ResponseData) -> Unit {
    override fun invoke(response: ResponseData) {
        callback.invoke(response.status as T)
    }
}
