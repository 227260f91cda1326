/*
 * JSON response base carrying errno and msg, which default to 0 and "success".
 */
package com.evrovan.teemo.translatepen.business.pay

import com.google.gson.annotations.SerializedName

open class BaseResponse (

        @SerializedName("errno")
        val errno: Int = 0,

        @SerializedName("msg")
        val msg: String = "success"

)
