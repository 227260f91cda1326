/*
 * Response with uid and status fields; @Keep keeps the class and its field names.
 */
package com.evrovan.teemo.wifi

import android.support.annotation.Keep

@Keep
data class WifiFinishOTAResponse(val uid: Long , val status: Int)
