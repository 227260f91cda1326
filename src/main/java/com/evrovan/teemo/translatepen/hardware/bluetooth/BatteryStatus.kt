/*
 * Pairs an integer charging value with an integer battery level.
 */
package com.evrovan.teemo.translatepen.hardware.bluetooth

import android.support.annotation.Keep

@Keep
data class BatteryStatus (val charging : Int, val level : Int)
