/*
 * Turns an Int callback into a ResponseData handler by passing on only status.code.
 */
package com.evrovan.teemo.translatepen.analytics

import com.evrovan.teemo.translatepen.bean.ResponseData

internal class ResponseStatusCallback(private val callback: (Int) -> Unit) : (ResponseData) -> Unit {
    override fun invoke(it: ResponseData) {
        callback(it.status.code)
    }
}
