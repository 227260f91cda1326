package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Only the list is renamed. listVersion maps from a JSON key with the same name.
 */
@Keep
data class CloudListResult(
        @SerializedName("list")  val cloudList: List<RemoteCloud>,
        val listVersion: Long
)
