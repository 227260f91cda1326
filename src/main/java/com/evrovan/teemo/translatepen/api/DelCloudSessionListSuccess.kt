/*
 * Forwards the raw JSON response unchanged to the wrapped success callback.
 */
package com.evrovan.teemo.translatepen.api

import org.json.JSONObject

internal class DelCloudSessionListSuccess(val success: ((JSONObject) -> Unit)) : ((JSONObject) -> Unit) {
    override fun invoke(it: JSONObject) {
        success(it)
    }
}
