/*
 * Pairs an upgrade state code with an integer download percentage.
 */
package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep

@Keep
data class Upgrade_status(val upgrade_state:Int,
                          val download_percent: Int
)
