/*
 * Holds a record reply that carries a single integer tips value.
 */
package com.evrovan.teemo.wifi

import android.support.annotation.Keep

@Keep
data class WifiRecordResponse(val tips: Int)
