/*
 * Response pairing session with status; as a data class it gets equals, hashCode and copy.
 */
package com.evrovan.teemo.wifi

import android.support.annotation.Keep

@Keep
data class WifiFileStatusResponse(val session: Long , val status : Int)
