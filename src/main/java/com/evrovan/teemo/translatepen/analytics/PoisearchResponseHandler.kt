/*
 * Re-serializes the JSON object to text, parses it into PoisearchData with a new Gson instance,
 * and passes that result to the callback.
 */
package com.evrovan.teemo.translatepen.analytics

import com.google.gson.Gson
import com.evrovan.teemo.translatepen.bean.PoisearchData
import org.json.JSONObject

internal class PoisearchResponseHandler(private val callback: (PoisearchData) -> Unit) : (JSONObject) -> Unit {
    override fun invoke(it: JSONObject) {
        val searchBean = Gson()
                .fromJson(it.toString(), PoisearchData::class.java)
        callback(searchBean)
    }
}
