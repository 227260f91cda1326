/*
 * Pairs WifiRequestBuilder as the request factory with ResponseDispatcher as the reply parser,
 * returning the same two singletons on every access.
 */
package com.evrovan.teemo.wifi.compatible.messages

import com.evrovan.teemo.wifi.compatible.PacketParser
import com.evrovan.teemo.wifi.compatible.TaskFactory
import com.evrovan.teemo.wifi.compatible.CompatibleProtocol2

object WifiCompatProvider : CompatibleProtocol2 {
    override val taskFactory: TaskFactory get() {
        return WifiRequestBuilder
    }

    override val parser: PacketParser get() {
        return ResponseDispatcher
    }
}
