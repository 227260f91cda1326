/*
 * Wraps a PingbackTask under JSON key pingback; it calls BaseResponse(), so errno and msg keep
 * their defaults 0 and "success".
 */
package com.evrovan.teemo.translatepen.business.pay

import com.google.gson.annotations.SerializedName
import com.evrovan.teemo.translatepen.pingback.PingbackTask

class PingbackPayload(

        @SerializedName("pingback")
        private val pingback: PingbackTask

): BaseResponse()
