/*
 * Fans out the stick's Bluetooth protocol callbacks to the listeners held in the manager's events
 * list. Each override hands that list to doList and calls the same method, with the same
 * arguments, on each listener in turn. The list is read on every call, so listeners added to or
 * removed from the manager affect the next event. A few callbacks differ: onAppConfReq filters out
 * this object when there are several listeners, onLightChanged posts to manager.abnormalCode
 * instead, and the typed-pen answers are sent on as C1-style events or written onto the manager.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.StickEvent
import com.evrovan.teemo.k.util.doList

/**
 * Created only inside the module around one StickManager. It holds no state of its own, so every
 * dispatch depends on that manager's current events list.
 */
class StickManagerProtocolEvent internal constructor(private val manager: StickManager): StickEvent {
    /**
     * Nullable payloads such as data here are passed on as received, null included, so each
     * listener must handle a missing payload.
     */
    override fun onConfigSN(data: ByteArray?) {
        manager.events.doList { l -> l.forEach { it.onConfigSN(data) } }
    }

    override fun onSSN(index: Int, data: ByteArray) {
        manager.events.doList { l -> l.forEach { it.onSSN(index, data) } }
    }

    override fun onConfigState(data: ByteArray?) {
        manager.events.doList { l -> l.forEach { it.onConfigState(data) } }
    }

    override fun onConfigVersion(data: String) {
        manager.events.doList { l -> l.forEach { it.onConfigVersion(data) } }
    }

    override fun onAppConfReq(pt: Int, ac: Int, uc: Int) {
        // With zero or one listener, every listener gets the request without filtering; from two
        // listeners up, the else branch filters by identity.
        if (manager.events.size <=1 ) {
            manager.events.doList { l -> l.forEach { it.onAppConfReq(pt, ac, uc) } }
        } else {
            manager.events.doList { l -> l.forEach {
                // The identity check (!==) skips this dispatcher if it is in the list itself. For
                // example, with three listeners where one is this object, only the other two get
                // onAppConfReq.
                if (it !== this@StickManagerProtocolEvent) it.onAppConfReq(pt, ac, uc)
            } }
        }
    }

    override fun onConfigVolume(data: ByteArray?) {
        manager.events.doList { l -> l.forEach { it.onConfigVolume(data) } }
    }

    override fun onPhoneBleVersion(data: ByteArray?) {
        manager.events.doList { l -> l.forEach { it.onPhoneBleVersion(data) } }
    }

    override fun onBatteryChanged(data: ByteArray?) {
        manager.events.doList { l -> l.forEach { it.onBatteryChanged(data) } }
    }

    /**
     * state is one of the StickState values and is forwarded as received.
     */
    override fun statusChanged(sessionId: Int, duration: Int, state: StickState) {
        manager.events.doList { l -> l.forEach { it.statusChanged(sessionId, duration, state) } }
    }

    override fun ackStart(sessionId: Int, fileId: Int) {
        manager.events.doList { l -> l.forEach { it.ackStart(sessionId, fileId) } }
    }

    override fun onABStart(sessionId: Int, fileId: Int, isA: Boolean) {
        manager.events.doList { l -> l.forEach { it.onABStart(sessionId, fileId, isA) } }
    }

    /**
     * A registered StickManagerStartABLetLambda1 reacts to this event by stopping its worker and
     * removing itself from the manager.
     */
    override fun onABEnd(sessionId: Int, fileId: Int, isA: Boolean) {
        manager.events.doList { l -> l.forEach { it.onABEnd(sessionId, fileId, isA) } }
    }

    override fun ackSession(sessionId: Int, duration: Int) {
        manager.events.doList { l -> l.forEach { it.ackSession(sessionId, duration) } }
    }

    override fun ackFile(fileId: Int, duration: Int) {
        manager.events.doList { l -> l.forEach { it.ackFile(fileId, duration) } }
    }

    override fun onHeader(isError: Boolean) {
        manager.events.doList { l -> l.forEach { it.onHeader(isError) } }
    }

    override fun onTail(crc16: Int, eod: Int) {
        manager.events.doList { l -> l.forEach { it.onTail(crc16, eod) } }
    }

    override fun onFileReceive(value: ByteArray) {
        manager.events.doList { l -> l.forEach { it.onFileReceive(value) } }
    }

    /**
     * The OTA callbacks (patch packages, downloaded, result) are all keyed by uid and forwarded
     * unchanged.
     */
    override fun onOtaPatchPackages(uid: Int, receivedCount: Int) {
        manager.events.doList { l -> l.forEach { it.onOtaPatchPackages(uid, receivedCount) } }
    }

    override fun onOtaDownloaded(uid: Int) {
        manager.events.doList { l -> l.forEach { it.onOtaDownloaded(uid) } }
    }

    override fun onOtaResult(uid: Int, status: Int) {
        manager.events.doList { l -> l.forEach { it.onOtaResult(uid, status) } }
    }

    override fun onStartSimultaneous(sessionId: Int) {
        manager.events.doList { l -> l.forEach { it.onStartSimultaneous(sessionId) } }
    }

    override fun onStopSimultaneous() {
        manager.events.doList { l -> l.forEach { it.onStopSimultaneous() } }
    }

    override fun onAmrDataReq(uid: Int, start: Int, end: Int) {
        manager.events.doList { l -> l.forEach { it.onAmrDataReq(uid, start, end) } }
    }

    override fun onAmrStop(uid: Int) {
        manager.events.doList { l -> l.forEach { it.onAmrStop(uid) } }
    }

    /**
     * The four values are forwarded unchanged. onDeviceInfo below also routes typed-pen device
     * info through here.
     */
    override fun onFreeSize(totalSize: Long, freeSize: Long, costKBs: Long, isFull: Boolean) {
        manager.events.doList { l -> l.forEach { it.onFreeSize(totalSize, freeSize, costKBs, isFull) } }
    }

    /**
     * This is the one callback that goes to no listener: the light state is posted to
     * manager.abnormalCode, so only observers of that value see it.
     */
    override fun onLightChanged(state: Int) = manager.abnormalCode.postValue(state)

    override fun onIfLight(ifLight: Int) {
        manager.events.doList { l -> l.forEach { it.onIfLight(ifLight) } }
    }

    override fun onGetStat(statArray: ByteArray) {
        manager.events.doList { l -> l.forEach { it.onGetStat(statArray) } }
    }

    // The S1/E1 answers (S1E1Parser) reach the listeners too: the remote's requests and RemoteController wait on them.
    override fun onSpeedUpdate(start: Int, level: Int, stickNo: Int, speedLevel: Int) = manager.events.doList { l -> l.forEach { it.onSpeedUpdate(start, level, stickNo, speedLevel) } }
    override fun onDeviceStateUpdate(start: Int, powerMode: Int, volume: Int, volumeMax: Int) = manager.events.doList { l -> l.forEach { it.onDeviceStateUpdate(start, powerMode, volume, volumeMax) } }
    override fun onFirmwareInfo(serialnumber: Int, version: Int, protocol: Int, time: Int, timeTo1900: Int, timescale: Int, amp: IntArray) = manager.events.doList { l -> l.forEach { it.onFirmwareInfo(serialnumber, version, protocol, time, timeTo1900, timescale, amp) } }
    override fun onTimeRecord(start: Int, offsetTime: Int, stickMaxTime: Long, stickVolume: Int) = manager.events.doList { l -> l.forEach { it.onTimeRecord(start, offsetTime, stickMaxTime, stickVolume) } }
    override fun onTimeUpdate(start: Int, offsetTime: Int, stickMaxTime: Long, stickVolume: Int) = manager.events.doList { l -> l.forEach { it.onTimeUpdate(start, offsetTime, stickMaxTime, stickVolume) } }
    override fun onTimeSync(start: Int, timeSample: Int, stickMaxTime: Long, stickVolume: Int) = manager.events.doList { l -> l.forEach { it.onTimeSync(start, timeSample, stickMaxTime, stickVolume) } }
    override fun onVersionCheck(ssn: String, versionPrefix: String, crc32: Int, status: Boolean) = manager.events.doList { l -> l.forEach { it.onVersionCheck(ssn, versionPrefix, crc32, status) } }
    override fun onFinished() = manager.events.doList { l -> l.forEach { it.onFinished() } }
    override fun onMarkDetail(status: Int, protVersion: Int, timezone: Int) = manager.events.doList { l -> l.forEach { it.onMarkDetail(status, protVersion, timezone) } }
    override fun onRecordUpdate(pageSum: Int, pageNum: Int, dataType: Int) = manager.events.doList { l -> l.forEach { it.onRecordUpdate(pageSum, pageNum, dataType) } }
    override fun onLanguageChanged(sessionId: Int) = manager.events.doList { l -> l.forEach { it.onLanguageChanged(sessionId) } }
    override fun onSizeUpdate(total: Int, newCount: Int) = manager.events.doList { l -> l.forEach { it.onSizeUpdate(total, newCount) } }
    override fun onVolumeChanged(total: Int) = manager.events.doList { l -> l.forEach { it.onVolumeChanged(total) } }
    // The typed pens' answers (C2: GattCallbackHandler, StickCommandParser) go where the C1's do: the Battery Level as
    // onBatteryChanged, the storage as onFreeSize (the same four values), the SSN and version to the manager.
    override fun onBatteryLevel(flag: Int, level: Int) = onBatteryChanged(byteArrayOf(level.toByte()))
    /**
     * The arguments map by position: factoryTime arrives as totalSize, bootTimes as freeSize,
     * lightTimes as costKBs and bIsRequestInfo as isFull, so a listener's onFreeSize parameters
     * carry these meanings for typed pens.
     */
    override fun onDeviceInfo(factoryTime: Long, bootTimes: Long, lightTimes: Long, bIsRequestInfo: Boolean) = onFreeSize(factoryTime, bootTimes, lightTimes, bIsRequestInfo)
    /**
     * No listener is notified. The values are stored on the manager, with version built by string
     * concatenation, e.g. versionFlag "V" and version 12 give "V12".
     */
    override fun onVersionInfo(ssn: String, versionFlag: String, version: Int, isMTKPlatform: Boolean) { manager.ssn = ssn; manager.version = versionFlag + version }
}
