/*
 * Re-serializes the JSON object to text, parses it into a LocationBean with a new Gson instance,
 * and hands the result to the callback.
 */
package com.evrovan.teemo.translatepen.analytics

import com.google.gson.Gson
import com.evrovan.teemo.translatepen.bean.LocationBean
import org.json.JSONObject

internal class LocationResponseHandler(private val callback: (LocationBean) -> Unit) : (JSONObject) -> Unit {
    override fun invoke(it: JSONObject) {
        val locationBean = Gson()
                .fromJson(it.toString(), LocationBean::class.java)
        callback(locationBean)
    }
}
