/*
 * Mutable place record; its defaults allow construction without any arguments.
 */
package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep

@Keep
data class PoiJson(var name: String = "", var longitude: Double = 0.0, var latitude: Double = 0.0, var address: String = "")
