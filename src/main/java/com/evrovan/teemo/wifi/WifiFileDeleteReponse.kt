/*
 * Response pairing a Long session with a status; @Keep preserves the field names.
 */
package com.evrovan.teemo.wifi

import android.support.annotation.Keep

@Keep
data class WifiFileDeleteReponse(val session: Long , val status: Int)
