/*
 * Action payload adding one optional callback string, read from JSON key callback.
 */
package com.evrovan.teemo.translatepen.business.pay

import com.google.gson.annotations.SerializedName

class CallbackInfo : BaseAction() {
    @SerializedName("callback")
    var callback: String? = null
}
