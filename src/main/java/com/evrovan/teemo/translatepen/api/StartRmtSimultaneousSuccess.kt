/*
 * Discards the JSON response and calls the no-argument success callback.
 */
package com.evrovan.teemo.translatepen.api

import org.json.JSONObject

internal class StartRmtSimultaneousSuccess(val success: () -> Unit) : (JSONObject) -> Unit {
    override fun invoke(it: JSONObject) {
        success()
    }
}
