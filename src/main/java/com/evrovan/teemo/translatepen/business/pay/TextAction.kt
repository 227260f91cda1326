/*
 * Action with text and callback strings, filled by Gson from their JSON keys.
 */
package com.evrovan.teemo.translatepen.business.pay

import com.google.gson.annotations.SerializedName

class TextAction : BaseAction() {
    @SerializedName("text")
    val text: String? = null

    @SerializedName("callback")
    val callback: String? = null
}
