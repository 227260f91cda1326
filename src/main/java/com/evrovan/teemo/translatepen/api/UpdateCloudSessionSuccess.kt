/*
 * Parses a Cloud from the response, then splits its combined equSessionId into a numeric remoteId
 * and the bare session id before the callback runs.
 */
package com.evrovan.teemo.translatepen.api

import com.google.gson.Gson
import com.evrovan.teemo.translatepen.room.Cloud
import org.json.JSONObject

internal class UpdateCloudSessionSuccess(val success: (cloud: Cloud) -> Unit) : (JSONObject) -> Unit {
    override fun invoke(it: JSONObject) {
        val cloud = Gson().fromJson(it.toString(), Cloud::class.java)

        // equSessionId arrives as "<remoteId>_<equSessionId>"
        val equSessionId = cloud.equSessionId
        // A null or empty id skips the split and leaves remoteId as Gson set it.
        if (equSessionId != null && equSessionId.isNotEmpty()) {
            // Example: "12_abc" gives remoteId 12 and equSessionId "abc"; "12" alone gives
            // remoteId 12 and an empty equSessionId; a non-numeric prefix makes toInt throw.
            val equSessionIds = equSessionId.split("_")
            if (equSessionIds.size > 1) {
                cloud.remoteId = equSessionIds[0].toInt()
                cloud.equSessionId = equSessionIds[1]
            } else {
                cloud.remoteId = equSessionIds[0].toInt()
                cloud.equSessionId = ""
            }
        }
        success(cloud)
    }

}
