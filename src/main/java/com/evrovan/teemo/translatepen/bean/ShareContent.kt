package com.evrovan.teemo.translatepen.bean

/** What a share sends: built from a share response (title, desc, url, weibo_desc, icon). */
data class ShareContent(val title: String?, val summary: String?, val targetUrl: String?, val description: String?, val imageUrl: String?) {
    val url get() = targetUrl
    val text get() = summary
}
