/*
 * Request to stop a file download, identified by its session and scene.
 */
package com.evrovan.teemo.wifi

import android.support.annotation.Keep

@Keep
data class WifiStopFileDownRequest(val session: Long, val scene: Int)
