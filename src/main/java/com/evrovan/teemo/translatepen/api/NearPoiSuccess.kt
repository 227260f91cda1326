/*
 * Converts the JSON response into a LocationBean by parsing its string form with Gson, then hands
 * the result to the callback.
 */
package com.evrovan.teemo.translatepen.api

import com.google.gson.Gson
import com.evrovan.teemo.translatepen.bean.LocationBean
import org.json.JSONObject

internal class NearPoiSuccess(private val success: ((location: LocationBean) -> Unit)) : (JSONObject) -> Unit {
    override fun invoke(location: JSONObject) {
        success(Gson().fromJson(location.toString(), LocationBean::class.java))
    }
}
