/*
 * Lists transcode job states; Gson maps each to a numeric string, so "2" becomes ATS_SUCCEEDED.
 */
package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class AsyncTranscodeStatus {
    @SerializedName(value = "0") ATS_UNDEFINED,
    @SerializedName(value = "1") ATS_PROCESSING,
    @SerializedName(value = "2") ATS_SUCCEEDED,
    @SerializedName(value = "3") ATS_FAILED
}
