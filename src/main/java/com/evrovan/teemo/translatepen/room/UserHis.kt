/*
 * Pairs a device serial number with an equ_id value.
 */
package com.evrovan.teemo.translatepen.room

import android.support.annotation.Keep

@Keep
data class UserHis(
        val equ_id: Long,
        val sn: String//设备sn
)
