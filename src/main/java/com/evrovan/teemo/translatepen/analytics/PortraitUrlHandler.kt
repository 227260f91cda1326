/*
 * Reads the "portrait" string from the JSON object and passes it on; getString throws if that key
 * is absent.
 */
package com.evrovan.teemo.translatepen.analytics

import org.json.JSONObject

internal class PortraitUrlHandler(private val callback: (String) -> Unit) : (JSONObject) -> Unit {
    override fun invoke(it: JSONObject) {
        val portraitUrl = it.getString("portrait")
        callback(portraitUrl)
    }
}
