/*
 * Holds three Long values that Gson fills from JSON keys matching the property names.
 */
package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep

@Keep
data class TransData(
        val trans_time_left: Long,
        val trans_time_left_6: Long,
        val trans_time_left_9: Long
)
