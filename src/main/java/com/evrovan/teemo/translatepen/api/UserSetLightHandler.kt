/*
 * Logs whatever light state value it receives, using the owning UserSetHandler's manager as the
 * logger.
 */
package com.evrovan.teemo.translatepen.api

import com.evrovan.teemo.k.util.e

internal class UserSetLightHandler(private val handler: UserSetHandler) : (Int) -> Unit {
    override fun invoke(lightState: Int) {
        handler.manager.e("setiflight light=============" + lightState)
    }
}
