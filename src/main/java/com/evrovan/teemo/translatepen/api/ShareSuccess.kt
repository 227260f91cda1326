/*
 * Builds a ShareInfo from six named response fields and passes it to the callback.
 */
package com.evrovan.teemo.translatepen.api

import com.evrovan.teemo.translatepen.bean.ShareInfo
import org.json.JSONObject

internal class ShareSuccess(val success: (shareInfo: ShareInfo) -> Unit) : (JSONObject) -> Unit {
    override fun invoke(it: JSONObject) {
        // optString gives an empty string for an absent key instead of throwing.
        val title = it.optString("title")
        val description = it.optString("desc")
        val url = it.optString("url")
        // The music_url key fills the appurl slot of ShareInfo.
        val appurl = it.optString("music_url")
        val content = it.optString("content")
        val imgUrl = it.optString("pic_url")
        success(ShareInfo(title, description, url, appurl, content, imgUrl))
    }
}
