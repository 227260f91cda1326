/*
 * Ignores the JSON response and calls the no-argument success callback.
 */
package com.evrovan.teemo.translatepen.api

import org.json.JSONObject

internal class PostUserSetSuccess(private val success: () -> Unit) : (JSONObject) -> Unit {
    override fun invoke(p1: JSONObject) {
        success()
    }
}
