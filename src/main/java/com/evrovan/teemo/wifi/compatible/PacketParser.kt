/*
 * Contract for turning received bytes into calls on a WifiEventListener.
 */
package com.evrovan.teemo.wifi.compatible

import com.evrovan.teemo.wifi.WifiEventListener

interface PacketParser {
    fun parse(data: ByteArray, listener: WifiEventListener)
}
