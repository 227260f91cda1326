/*
 * Maps each protocol type to the object that handles it, giving callers that type's GATT
 * operations and task builders. The when has no else branch, so adding a type fails to compile
 * until it is mapped here.
 */
package com.evrovan.teemo.bluetooth.compatible

import com.evrovan.teemo.bluetooth.compatible.action.ProtocolProvider
import com.evrovan.teemo.bluetooth.compatible.stick.C2Protocol
import com.evrovan.teemo.bluetooth.compatible.s1e1.S1E1Protocol
import com.evrovan.teemo.bluetooth.compatible.tr2.Tr2DeviceProvider

object CompatibleProtocol {

    enum class ProtocolType {
        TR2P,
        C1P,
        C2P,
        S1E1
    }

    /**
     * 获取协议处理器
     */
    fun protocolFor(type: ProtocolType): ProtocolHandler {
        return when (type) {
            ProtocolType.TR2P -> Tr2DeviceProvider
            ProtocolType.C1P -> ProtocolProvider
            ProtocolType.C2P -> C2Protocol
            ProtocolType.S1E1 -> S1E1Protocol
        }
    }

}
