/*
 * Holds a single list of strings, with no Parcel support or JSON key annotations.
 */
package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep

@Keep
data class DisFluencyData(val texts:ArrayList<String>)
