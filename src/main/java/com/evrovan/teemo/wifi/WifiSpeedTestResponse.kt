/*
 * Holds a speed test reply that carries a single index value.
 */
package com.evrovan.teemo.wifi

import android.support.annotation.Keep

@Keep
data class WifiSpeedTestResponse(val index: Int)
