/*
 * Every method has an empty default body, so an implementation compiles while overriding only the
 * events it needs, and the others do nothing. As a sub-interface of PenEventCallback, one listener
 * object can be passed wherever that type is expected.
 */
package com.evrovan.teemo.bluetooth

import com.evrovan.teemo.translatepen.manager.StickState

/**
 * What StickProtocol reads from a TR2/C1 pen, one call a frame or characteristic. A listener
 * overrides the events it handles; StickTask carries it as a PenEventCallback.
 */
interface StickEvent : PenEventCallback {
    /**
     * This and the other ByteArray? parameters may be null, so overrides must check them. onSSN,
     * onFileReceive and onGetStat always receive non-null arrays.
     */
    fun onConfigSN(data: ByteArray?) {}
    fun onSSN(index: Int, data: ByteArray) {}
    fun onConfigState(data: ByteArray?) {}
    fun onConfigVersion(data: String) {}
    fun onAppConfReq(pt: Int, ac: Int, uc: Int) {}
    fun onConfigVolume(data: ByteArray?) {}
    fun onPhoneBleVersion(data: ByteArray?) {}
    fun onBatteryChanged(data: ByteArray?) {}
    fun statusChanged(sessionId: Int, duration: Int, state: StickState) {}
    fun ackStart(sessionId: Int, fileId: Int) {}
    fun onABStart(sessionId: Int, fileId: Int, isA: Boolean) {}
    fun onABEnd(sessionId: Int, fileId: Int, isA: Boolean) {}
    fun ackSession(sessionId: Int, duration: Int) {}
    fun ackFile(fileId: Int, duration: Int) {}
    fun onHeader(isError: Boolean) {}
    fun onTail(crc16: Int, eod: Int) {}
    fun onFileReceive(value: ByteArray) {}
    fun onOtaPatchPackages(uid: Int, receivedCount: Int) {}
    fun onOtaDownloaded(uid: Int) {}
    fun onOtaResult(uid: Int, status: Int) {}
    fun onStartSimultaneous(sessionId: Int) {}
    fun onStopSimultaneous() {}
    fun onAmrDataReq(uid: Int, start: Int, end: Int) {}
    fun onAmrStop(uid: Int) {}
    /**
     * Sizes are Long, so totals beyond the Int range fit.
     */
    fun onFreeSize(totalSize: Long, freeSize: Long, costKBs: Long, isFull: Boolean) {}
    fun onIfLight(ifLight: Int) {}
    fun onGetStat(statArray: ByteArray) {}
    fun onDisconnectDevice() {}
}
