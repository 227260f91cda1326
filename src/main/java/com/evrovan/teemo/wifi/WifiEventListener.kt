/*
 * Callbacks for events decoded from the pen's Wi-Fi packets; ServerSocketManager passes the
 * sender's event instance to the packet parser. Every method has an empty default, so implementers
 * override only the events they need.
 */
package com.evrovan.teemo.wifi

import com.evrovan.teemo.translatepen.room.RecordType

interface WifiEventListener {

    fun onReady() {}

    fun onToken(token: String) {}

    fun onError(code: Int) {}

    fun onProgress(format: Int, codec: Int) {}

    fun onRecord(session: Int, duration: Int, type: RecordType, valid: Boolean, size: Int) {}

    fun onData(timestamp: Long, data: Int) {}

    fun onPacket(id: Long, packet: Int, length: Int, data: ByteArray) {}

    fun onCancel(id: Int) {}

    fun onPaused(id: Int, format: Int) {}

    fun onResume(id: Int) {}

    fun onSeek(id: Int, position: Int) {}

    fun onFinish(id: Int) {}

    fun onClose(code: Int) {}
}
