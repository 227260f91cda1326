/*
 * Response holding only a status Int; @Keep keeps it through code shrinking.
 */
package com.evrovan.teemo.wifi

import android.support.annotation.Keep

@Keep
data class WifiHandShakeResponse(val status : Int)
