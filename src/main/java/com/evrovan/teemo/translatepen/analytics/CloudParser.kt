/*
 * Builds a Cloud from the JSON object via Gson, splits its combined session field into remoteId
 * and equSessionId, then delivers the Cloud to the callback.
 */
package com.evrovan.teemo.translatepen.analytics

import com.google.gson.Gson
import com.evrovan.teemo.translatepen.room.Cloud
import org.json.JSONObject

internal class CloudParser(private val callback: (Cloud) -> Unit) : (JSONObject) -> Unit {
    override fun invoke(it: JSONObject) {
        val cloud = Gson().fromJson(it.toString(), Cloud::class.java)

        // equSessionId carries "<remoteId>_<sessionId>"; split it into its two fields
        cloud.equSessionId?.takeIf(String::isNotEmpty)?.let {
            val split = it.split("_")
            // For example, "12_ab" gives remoteId 12 and "ab", "12" gives 12 and "", and "1_a_b"
            // keeps only "a"; a non-numeric prefix makes toInt throw before the callback runs.
            if (split.size > 1) {
                cloud.remoteId = split[0].toInt()
                cloud.equSessionId = split[1]
            } else {
                cloud.remoteId = split[0].toInt()
                cloud.equSessionId = ""
            }
        }

        callback(cloud)
    }
}
