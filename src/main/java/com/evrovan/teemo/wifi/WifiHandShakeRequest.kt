/*
 * Request with a Long stamp and a String token; @Keep preserves the field names.
 */
package com.evrovan.teemo.wifi

import android.support.annotation.Keep

@Keep
data class WifiHandShakeRequest(val stamp : Long , val token : String)
