package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Only the list is renamed. listVersion and status map from JSON keys with the same names.
 */
@Keep
data class CloudListResult(
        @SerializedName("list")  val cloudList: List<RemoteCloud>,
        val listVersion: Long,
        val status: Int = 0
)
