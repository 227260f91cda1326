/*
 * Forwards the JSON response unchanged to the success callback that takes the data.
 */
package com.evrovan.teemo.translatepen.api

import org.json.JSONObject

internal class UpdateUserInfoSuccess(private val success: (data: JSONObject) -> Unit) : (JSONObject) -> Unit {
    override fun invoke(data: JSONObject) {
        success(data)
    }
}
