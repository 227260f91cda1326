/*
 * Ignores the JSON response and calls the no-argument success callback.
 */
package com.evrovan.teemo.translatepen.api

import org.json.JSONObject

internal class StopRmtSimultaneousSuccess(val success: () -> Unit) : (JSONObject) -> Unit {
    override fun invoke(it: JSONObject) {
        success()
    }
}
