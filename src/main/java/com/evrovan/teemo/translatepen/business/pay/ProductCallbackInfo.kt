/*
 * Action payload pairing an optional Product with an optional callback string, both read from
 * JSON.
 */
package com.evrovan.teemo.translatepen.business.pay

import com.google.gson.annotations.SerializedName

class ProductCallbackInfo: BaseAction() {

    @SerializedName("product")
    var product: Product? = null

    @SerializedName("callback")
    var callback:String? = null
}
