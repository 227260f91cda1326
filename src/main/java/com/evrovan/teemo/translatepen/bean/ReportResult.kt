/*
 * Holds a report reply: status and halted codes, a message and equ_id.
 */
package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep

@Keep
data class ReportResult (
        val status: Int,
        val halted: Int,
        val msg: String,
        val equ_id: Long
)
