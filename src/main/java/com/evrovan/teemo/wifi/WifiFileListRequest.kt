/*
 * Request with uid and start Longs; single defaults to 0 when omitted.
 */
package com.evrovan.teemo.wifi

import android.support.annotation.Keep

@Keep
data class WifiFileListRequest(val uid : Long , val start: Long , val single : Int = 0)
