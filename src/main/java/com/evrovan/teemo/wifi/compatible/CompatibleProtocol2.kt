/*
 * Pairs a packet parser with a task factory for one protocol.
 */
package com.evrovan.teemo.wifi.compatible

interface CompatibleProtocol2 {
    val parser : PacketParser

    val taskFactory : TaskFactory
}
