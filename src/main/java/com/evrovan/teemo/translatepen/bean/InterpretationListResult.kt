/*
 * Pairs the list read from the JSON key "list" with listVersion, which Gson matches by its field
 * name.
 */
package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class InterpretationListResult(
    @SerializedName("list")
    val interpretationList: List<RemoteInterpretationData>,

    val listVersion: Long
)
