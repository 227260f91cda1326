/*
 * Response holding only a status Int; @Keep stops code shrinking from renaming it.
 */
package com.evrovan.teemo.wifi

import android.support.annotation.Keep

@Keep
data class WifiCloseResponse(val status : Int)
