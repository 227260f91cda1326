/*
 * Request carrying a session id and a scene Int; @Keep stops renaming.
 */
package com.evrovan.teemo.wifi

import android.support.annotation.Keep

@Keep
data class WifiFileDeleteRequest(val session : Long , val scene : Int)
