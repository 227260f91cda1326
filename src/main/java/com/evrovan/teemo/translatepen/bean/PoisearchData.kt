/*
 * Carries a list of PoiData results with page size and count.
 */
package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep

@Keep
data class PoisearchData(
        val pageSize: Int,
        val pageCount: Int,
        val pois: ArrayList<PoiData>
)
