/*
 * Speed test command holding an operate code and a packet size, serialized under "pack_size".
 */
package com.evrovan.teemo.wifi

import android.support.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class WifiSpeedTest(val operate: Int, @SerializedName("pack_size") val packSize: Int)
