/*
 * Wraps a mutable list of Add entries under the add property.
 */
package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep

@Keep
data class Firmwares(
        val add:ArrayList<Add>
)
