/*
 * Response giving a session with offset and length Ints; @Keep preserves its names.
 */
package com.evrovan.teemo.wifi

import android.support.annotation.Keep

@Keep
data class WifiFileResponse(val session : Long , val offset : Int , val length : Int)
