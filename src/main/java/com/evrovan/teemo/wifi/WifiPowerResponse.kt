/*
 * Holds the volume and voltage values of a power reply, kept intact by @Keep.
 */
package com.evrovan.teemo.wifi

import android.support.annotation.Keep

@Keep
data class WifiPowerResponse(val volume: Int, val voltage: Int)
