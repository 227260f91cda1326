/*
 * Defines three noise-reduction levels that Gson reads and writes as "0", "1" and "2" rather than
 * by constant name.
 */
package com.evrovan.teemo.translatepen.business.controller

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class ControllerNoiseReduceLevel {
    @SerializedName("0")
    First,
    @SerializedName("1")
    Second,
    @SerializedName("2")
    Third;

    companion object
}
