package com.evrovan.teemo.translatepen.business.pay

import com.google.gson.annotations.SerializedName

/** The page's forwardTransOrderConfirm / forwardTransOrderDetail message: params is the order id, callback the JS function to answer. */
class OrderConfirmPayload : BaseAction() {
    @SerializedName("params")
    var params: String? = null
    @SerializedName("callback")
    var callback: String? = null
}

typealias OrderDetailPayload = OrderConfirmPayload
