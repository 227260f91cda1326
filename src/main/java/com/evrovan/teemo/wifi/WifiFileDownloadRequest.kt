/*
 * Request with session, scene, start and end Ints; @Keep preserves the field names.
 */
package com.evrovan.teemo.wifi

import android.support.annotation.Keep

@Keep
data class WifiFileDownloadRequest(val session : Long , val scene: Int, val start: Int , val end :Int)
