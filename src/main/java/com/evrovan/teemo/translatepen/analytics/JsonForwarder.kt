/*
 * Passes each received JSON object to the callback unchanged.
 */
package com.evrovan.teemo.translatepen.analytics

import org.json.JSONObject

internal class JsonForwarder(private val callback: (JSONObject) -> Unit) : (JSONObject) -> Unit {
    override fun invoke(it: JSONObject) {
        callback(it)
    }
}
