/*
 * Turns a JSON array response into an optional UpdateBean for the success callback, reading only
 * the first element.
 */
package com.evrovan.teemo.translatepen.api

import com.google.gson.Gson
import com.evrovan.teemo.translatepen.bean.UpdateBean
import org.json.JSONArray

internal class CheckUpgradeSuccess(
    private val success: (data: UpdateBean?) -> Unit
) : (JSONArray) -> Unit {
    override fun invoke(it: JSONArray) {
        var updateBean: UpdateBean? = null
        // An empty array leaves updateBean null, so the callback must handle a missing update.
        if (it.length()>0) {
            val jsonObject=it.getJSONObject(0)
            updateBean = Gson().fromJson(jsonObject.toString(), UpdateBean::class.java)
        }
        success(updateBean)
    }
}
