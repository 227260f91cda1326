/*
 * Immutable response with uid, status, count and offset; @Keep preserves the field names.
 */
package com.evrovan.teemo.wifi

import android.support.annotation.Keep

@Keep
data class WifiFileListResponse(val uid : Long , val status : Int , val count: Int, val offset: Int)
