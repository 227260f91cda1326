/*
 * Re-serializes the JSON object to text, parses it into a ReportResult with a new Gson instance,
 * and hands the result to the callback.
 */
package com.evrovan.teemo.translatepen.analytics

import com.google.gson.Gson
import com.evrovan.teemo.translatepen.bean.ReportResult
import org.json.JSONObject

class ReportResultHandler(private val callback: (ReportResult) -> Unit) : (JSONObject) -> Unit {
    override fun invoke(it: JSONObject) {
        val reportResult = Gson()
                .fromJson(it.toString(), ReportResult::class.java)
        callback(reportResult)
    }
}
