/*
 * Maps the JSON response onto a ReportResult by parsing its text with a new Gson instance, then
 * delivers it to the callback.
 */
package com.evrovan.teemo.translatepen.api

import com.google.gson.Gson
import com.evrovan.teemo.translatepen.bean.ReportResult
import org.json.JSONObject

internal class ReportInfoSuccess(private val success: (result: ReportResult) -> Unit) : (JSONObject) -> Unit {
    override fun invoke(it: JSONObject) {
        success(Gson().fromJson(it.toString(), ReportResult::class.java))
    }
}
