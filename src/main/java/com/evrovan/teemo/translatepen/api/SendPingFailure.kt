/*
 * Singleton failure handler that logs a fixed error and ignores the message.
 */
package com.evrovan.teemo.translatepen.api

import com.evrovan.teemo.log.Logu

internal object SendPingFailure : (String) -> Unit {
    override fun invoke(it: String) {
        Logu.e("sendPing failed!")
    }
}
