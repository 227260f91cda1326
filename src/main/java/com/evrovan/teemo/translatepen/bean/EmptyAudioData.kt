/*
 * Holds two mutable Long positions, checkPointAt and seekAt, that callers can change in place.
 */
package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep

@Keep
data class EmptyAudioData(var checkPointAt: Long, var seekAt: Long)
