package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.StickEvent
import com.evrovan.teemo.k.util.doList

/**
 * Relays every StickEvent callback to the listeners held in manager.events, passing the arguments
 * through unchanged, including null byte arrays.
 */
class StickManagerProtocolEvent internal constructor(private val manager: StickManager): StickEvent {
    override fun onConfigSN(data: ByteArray?) {
        manager.events.doList { it.onConfigSN(data) }
    }

    override fun onSSN(index: Int, data: ByteArray) {
        manager.events.doList { it.onSSN(index, data) }
    }

    override fun onConfigState(data: ByteArray?) {
        manager.events.doList { it.onConfigState(data) }
    }

    override fun onConfigVersion(data: String) {
        manager.events.doList { it.onConfigVersion(data) }
    }

    /**
     * Unlike the other callbacks, this one can skip an entry. The relay itself is left out once
     * more than one listener is registered.
     */
    override fun onAppConfReq(pt: Int, ac: Int, uc: Int) {
        // With zero or one listener, the call goes to whatever is there without an identity check.
        if (manager.events.size <=1 ) {
            manager.events.doList { it.onAppConfReq(pt, ac, uc) }
        } else {
            manager.events.doList {
                // This is a reference comparison. If this relay sits in the list, calling it here
                // would re-enter this method without end.
                if (it !== this@StickManagerProtocolEvent) it.onAppConfReq(pt, ac, uc)
            }
        }
    }

    override fun onConfigVolume(data: ByteArray?) {
        manager.events.doList { it.onConfigVolume(data) }
    }

    override fun onPhoneBleVersion(data: ByteArray?) {
        manager.events.doList { it.onPhoneBleVersion(data) }
    }

    override fun onBatteryChanged(data: ByteArray?) {
        manager.events.doList { it.onBatteryChanged(data) }
    }

    override fun statusChanged(sessionId: Int, duration: Int, state: StickState) {
        manager.events.doList { it.statusChanged(sessionId, duration, state) }
    }

    override fun ackStart(sessionId: Int, fileId: Int) {
        manager.events.doList { it.ackStart(sessionId, fileId) }
    }

    override fun onABStart(sessionId: Int, fileId: Int, isA: Boolean) {
        manager.events.doList { it.onABStart(sessionId, fileId, isA) }
    }

    override fun onABEnd(sessionId: Int, fileId: Int, isA: Boolean) {
        manager.events.doList { it.onABEnd(sessionId, fileId, isA) }
    }

    override fun ackSession(sessionId: Int, duration: Int) {
        manager.events.doList { it.ackSession(sessionId, duration) }
    }

    override fun ackFile(fileId: Int, duration: Int) {
        manager.events.doList { it.ackFile(fileId, duration) }
    }

    override fun onHeader(isError: Boolean) {
        manager.events.doList { it.onHeader(isError) }
    }

    override fun onTail(crc16: Int, eod: Int) {
        manager.events.doList { it.onTail(crc16, eod) }
    }

    override fun onFileReceive(value: ByteArray) {
        manager.events.doList { it.onFileReceive(value) }
    }

    override fun onOtaPatchPackages(uid: Int, receivedCount: Int) {
        manager.events.doList { it.onOtaPatchPackages(uid, receivedCount) }
    }

    override fun onOtaDownloaded(uid: Int) {
        manager.events.doList { it.onOtaDownloaded(uid) }
    }

    override fun onOtaResult(uid: Int, status: Int) {
        manager.events.doList { it.onOtaResult(uid, status) }
    }

    override fun onStartSimultaneous(sessionId: Int) {
        manager.events.doList { it.onStartSimultaneous(sessionId) }
    }

    override fun onStopSimultaneous() {
        manager.events.doList { it.onStopSimultaneous() }
    }

    override fun onAmrDataReq(uid: Int, start: Int, end: Int) {
        manager.events.doList { it.onAmrDataReq(uid, start, end) }
    }

    override fun onAmrStop(uid: Int) {
        manager.events.doList { it.onAmrStop(uid) }
    }

    /**
     * The sizes and the isFull flag are forwarded as received. Nothing here checks freeSize
     * against totalSize.
     */
    override fun onFreeSize(totalSize: Long, freeSize: Long, costKBs: Long, isFull: Boolean) {
        manager.events.doList { it.onFreeSize(totalSize, freeSize, costKBs, isFull) }
    }

    override fun onIfLight(ifLight: Int) {
        manager.events.doList { it.onIfLight(ifLight) }
    }

    override fun onGetStat(statArray: ByteArray) {
        manager.events.doList { it.onGetStat(statArray) }
    }
}
