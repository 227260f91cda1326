/*
 * Holds one membership tier: level, name, monthly and yearly price, plus storage, duration and
 * count as text.
 */
package com.evrovan.teemo.translatepen.business.interests.entity

import android.support.annotation.Keep

@Keep
data class VipInfo(
        val level: Int,
        val name: String,
        val pricePerMonth: Float,
        val pricePerYear: Float,
        val storage: String,
        val duration: String,
        val batCount: String
)
