/*
 * Converts the JSON object back to text, deserializes it into a CloudCreateResult with a new Gson
 * instance, and hands the result to the callback.
 */
package com.evrovan.teemo.translatepen.analytics

import com.google.gson.Gson
import com.evrovan.teemo.translatepen.bean.CloudCreateResult
import org.json.JSONObject

internal class CloudCreateResultHandler(private val callback: (CloudCreateResult) -> Unit) : (JSONObject) -> Unit {
    override fun invoke(it: JSONObject) {
        val cloudCreateResult = Gson().fromJson(it.toString(), CloudCreateResult::class.java)
        callback(cloudCreateResult)
    }
}
