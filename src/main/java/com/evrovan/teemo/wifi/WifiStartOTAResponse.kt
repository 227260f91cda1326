/*
 * OTA start reply holding the uid, a status code and a version.
 */
package com.evrovan.teemo.wifi

import android.support.annotation.Keep

@Keep
data class WifiStartOTAResponse(val uid: Long, val status: Int, val Version: Int)
