/*
 * OTA upload request that names a range by its offset and length.
 */
package com.evrovan.teemo.wifi

import android.support.annotation.Keep

@Keep
data class WifiUploadOTARequest(val offset: Int, val length: Int)
