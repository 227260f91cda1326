/*
 * Holds the token string carried in a hello reply.
 */
package com.evrovan.teemo.wifi

import android.support.annotation.Keep

@Keep
data class WifiSayHelloResponse(val token: String)
