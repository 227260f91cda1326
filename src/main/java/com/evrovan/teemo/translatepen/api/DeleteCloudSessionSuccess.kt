/*
 * Passes the raw JSON response straight through to the wrapped success callback.
 */
package com.evrovan.teemo.translatepen.api

import org.json.JSONObject

internal class DeleteCloudSessionSuccess(val success: ((JSONObject) -> Unit)) : ((JSONObject) -> Unit) {
    override fun invoke(it: JSONObject) {
        success(it)
    }
}
