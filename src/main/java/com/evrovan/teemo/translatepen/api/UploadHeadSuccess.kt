/*
 * Extracts the portrait URL string from the response and passes it to the callback.
 */
package com.evrovan.teemo.translatepen.api

import org.json.JSONObject

internal class UploadHeadSuccess(private val success: ((String) -> Unit)) : (JSONObject) -> Unit{

    override fun invoke(portrait: JSONObject) {
        // getString throws a JSONException if the portrait key is missing.
        val url = portrait.getString("portrait")
        success(url)
    }
}
