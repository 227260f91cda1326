/*
 * Picks the singleton provider object that serves a given protocol type.
 */
package com.evrovan.teemo.wifi.compatible

import com.evrovan.teemo.wifi.compatible.messages.WifiCompatProvider
import com.evrovan.teemo.wifi.compatible.protocol.WifiProtocolProvider

object CompatibleWifiProtocol {
    /**
     * The when is an expression over the enum, so it must cover every type, and a new constant
     * needs a branch here.
     */
    fun getCompatibleProtocol(type: ProtocolType): CompatibleProtocol2 {
        return when (type) {
            ProtocolType.C1proP -> {
                WifiProtocolProvider
            }
            ProtocolType.C1maxP -> {
                WifiCompatProvider
            }
        }
    }

    enum class ProtocolType {
        C1proP,
        C1maxP
    }
}
