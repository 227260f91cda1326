/*
 * Gives a listener the status of a ResponseData, cast unchecked to the nullable type T?.
 */
package com.evrovan.teemo.translatepen.analytics

import com.evrovan.teemo.translatepen.bean.ResponseData

internal class DataStatusCallback<T>(
        private val callback: (status: T?) -> Unit

) : (ResponseData) -> Unit {
    override fun invoke(response: ResponseData) {
        callback.invoke(response.status as T?)
    }
}
