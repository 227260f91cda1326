/*
 * Recording quality, with a localized label and an integer code.
 */
package com.evrovan.teemo.translatepen.room

import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.util.TimeUtils

/**
 * Labels are read from string resources when the enum class first loads, so TimeUtils.instance
 * must be usable by then.
 */
enum class RecordMode(val value: String) {
    NORMAL(TimeUtils.instance.getString(R.string.normal)),
    HIGH(TimeUtils.instance.getString(R.string.hd)); // 1: 高清
    companion object {
        fun toCode(recordMode: RecordMode): Int {
            return when(recordMode) {
                NORMAL -> 0
                HIGH -> 1
            }
        }

        /**
         * Any code other than 1, such as 0 or 5, falls back to NORMAL.
         */
        fun fromCode(i: Int): RecordMode {
            return when(i) {
                1 -> HIGH
                else -> NORMAL
            }
        }
    }
}
