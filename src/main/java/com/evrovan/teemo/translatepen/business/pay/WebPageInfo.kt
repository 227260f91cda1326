/*
 * Action payload describing a web page: an optional url, a title read from JSON key sg_title, and
 * a callback.
 */
package com.evrovan.teemo.translatepen.business.pay

import com.google.gson.annotations.SerializedName

class WebPageInfo : BaseAction() {

    @SerializedName("url")
    var url: String? = null

    @SerializedName("sg_title")
    var title: String? = null

    @SerializedName("callback")
    var callback: String? = null
}
