/*
 * Holds a named place with coordinates, address and a mutable isSeleted flag.
 */
package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep

@Keep
data class PoiData(
        val name: String,
        val longitude: Double,
        val latitude: Double,
        val address: String,
        var isSeleted: Boolean = false
)
