/*
 * Immutable pair of an error message and its session id; @Keep asks the code shrinker to retain
 * it.
 */
package com.evrovan.teemo.translatepen.manager

import android.support.annotation.Keep

@Keep
data class ErrorItem(val msg: String, val sessionId: Int)
