/*
 * Bundles the request builder and the packet decoder as one CompatibleProtocol2. taskFactory
 * returns the StandardRequestFactory singleton and parser returns WifiMessageDispatcher, so every
 * read yields the same object.
 */
package com.evrovan.teemo.wifi.compatible.protocol

import com.evrovan.teemo.wifi.compatible.CompatibleProtocol2
import com.evrovan.teemo.wifi.compatible.PacketParser
import com.evrovan.teemo.wifi.compatible.TaskFactory

object WifiProtocolProvider : CompatibleProtocol2 {
    override val taskFactory: TaskFactory
        get() = StandardRequestFactory

    override val parser: PacketParser
        get() = WifiMessageDispatcher

}
