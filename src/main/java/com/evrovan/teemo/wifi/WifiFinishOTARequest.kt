/*
 * Request holding a uid Long and a status Int; @Keep stops code shrinking from renaming it.
 */
package com.evrovan.teemo.wifi

import android.support.annotation.Keep

@Keep
data class WifiFinishOTARequest(val uid: Long ,val status : Int)
