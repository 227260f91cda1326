/*
 * Maps font sizes 14, 16 and 20 to enum ordinals and back, and Gson writes each constant as a
 * numeric string.
 */
package com.evrovan.teemo.translatepen.room

import com.google.gson.annotations.SerializedName

enum class FontSizeType {

    @SerializedName("0")
    UNDEFINED,

    @SerializedName("1")
    FONTSIZETYPE_14,

    @SerializedName("2")
    FONTSIZETYPE_16,

    @SerializedName("3")
    FONTSIZETYPE_20;

    companion object FontSizeConverter {

        /**
         * Any size other than 14 or 20 falls back to the 16 ordinal, so 18 gives 2.
         */
        fun sizeToOrdinal(size: Int): Int{
            return when (size) {
                14 -> FONTSIZETYPE_14.ordinal
                16 -> FONTSIZETYPE_16.ordinal
                20 -> FONTSIZETYPE_20.ordinal
                else -> FONTSIZETYPE_16.ordinal
            }
        }

        /**
         * Ordinals outside 1 to 3, including UNDEFINED's 0, yield 16.
         */
        fun ordinalToSize(ordinal: Int): Int{
            var size = 16
            if (ordinal == FONTSIZETYPE_14.ordinal) {
                size = 14
            } else if (ordinal == FONTSIZETYPE_16.ordinal) {
                size = 16
            } else if (ordinal == FONTSIZETYPE_20.ordinal) {
                size = 20
            }
            return size
        }
    }
}
