/*
 * OTA upload reply holding the uid and a start value.
 */
package com.evrovan.teemo.wifi

import android.support.annotation.Keep

@Keep
data class WifiUploadOTAResponse(val uid: Long, val start: Int)
