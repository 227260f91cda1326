/*
 * Ignores the JSON body and only signals completion to the callback.
 */
package com.evrovan.teemo.translatepen.analytics

import org.json.JSONObject

internal class EmptyResponseHandler(private val callback: () -> Unit) : (JSONObject) -> Unit {
    override fun invoke(it: JSONObject) {
        callback()
    }
}
