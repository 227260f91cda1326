/*
 * Parses only the first element of a JSON array into an UpdateBean with Gson and hands it to the
 * callback, ignoring any later elements.
 */
package com.evrovan.teemo.translatepen.analytics

import com.google.gson.Gson
import com.evrovan.teemo.translatepen.bean.UpdateBean
import org.json.JSONArray

internal class UpdateBeanHandler(private val callback: (UpdateBean?) -> Unit) : (JSONArray) -> Unit {
    override fun invoke(it: JSONArray) {
        // An empty array yields null rather than an index error.
        val updatebaen = if (it.length() > 0) Gson().fromJson(it.getJSONObject(0).toString(), UpdateBean::class.java) else null
        callback(updatebaen)
    }
}
