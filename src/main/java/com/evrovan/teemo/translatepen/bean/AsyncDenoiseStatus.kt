/*
 * Lists denoise job states; Gson reads and writes each one by its own name, for example
 * "ADS_FAILED".
 */
package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class AsyncDenoiseStatus {
    @SerializedName("ADS_UNDEFINED") ADS_UNDEFINED,
    @SerializedName("ADS_PROCESSING") ADS_PROCESSING,
    @SerializedName("ADS_SUCCEEDED") ADS_SUCCEEDED,
    @SerializedName("ADS_FAILED") ADS_FAILED
}
