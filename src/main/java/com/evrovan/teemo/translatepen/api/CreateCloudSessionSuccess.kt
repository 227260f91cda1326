/*
 * Converts the whole JSON object into a CloudCreateResult by parsing its text with a new Gson
 * instance, then passes it to the success callback.
 */
package com.evrovan.teemo.translatepen.api

import com.google.gson.Gson
import com.evrovan.teemo.translatepen.bean.CloudCreateResult
import org.json.JSONObject

internal class CreateCloudSessionSuccess(val success: (cloud: CloudCreateResult) -> Unit) : (JSONObject) -> Unit {
    override fun invoke(it: JSONObject) {
        success(Gson().fromJson(it.toString(), CloudCreateResult::class.java))
    }
}
