/*
 * Wraps a single place name, which may be null.
 */
package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep

@Keep
data class Pois(
        val name: String?
)
