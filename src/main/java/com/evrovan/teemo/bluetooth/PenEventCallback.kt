/*
 * Declares a callback contract for pen events in which every method has an empty default body, so
 * an implementer overrides only the events it needs. Most events arrive as plain ints, strings or
 * byte arrays rather than wrapped objects, and many callbacks share a leading start argument. Two
 * names are overloaded with different parameter lists, so an implementer must override the exact
 * signature that the sender calls.
 */
package com.evrovan.teemo.bluetooth

import com.evrovan.teemo.translatepen.hardware.bluetooth.StickState
import com.evrovan.teemo.translatepen.room.RecordType

interface PenEventCallback {

    /**
     * Overloaded by the two-argument onStatusChanged below; overriding this one does not catch
     * calls to the other.
     */
    fun onStatusChanged(status: Int) {}

    fun onError(errorCode: Int) {}

    fun onReset() {}

    fun onAvailabilityChanged(available: Boolean) {}

    /**
     * This is the five-int form; a separate three-argument onBatteryUpdate exists further down,
     * and each must be overridden on its own.
     */
    fun onBatteryUpdate(battery: Int, charging: Int, voltage: Int, isOpenMove: Int, isBlueOpen: Int) {}

    fun onRecordUpdate(pageSum: Int, pageNum: Int, dataType: Int) {}

    fun onProgressUpdate(successSum: Int, successNum: Int) {}

    fun onDeviceInfo(factoryTime: Long, bootTimes: Long, lightTimes: Long, bIsRequestInfo: Boolean) {}

    /**
     * Every counter here arrives as a String, so an implementer must parse the values itself and
     * handle text that is not a number.
     */
    fun onDeviceStatus(date: String, bootTimes: String, manualOffTimes: String, lowBatteryOffTimes: String,
                       buttonLightTimes: String, offlineRecordTimes: String, diskBootTimes: String, headsetInsetTimes: String) {}

    fun onCodeReceived(code: Int) {}

    fun onBytesReceived(cmd: Byte, state: Byte) {}

    fun onNameReceived(sn: String) {}

    fun onModeUpdate(start: Int, mode: Int) {}

    fun onSpeedUpdate(start: Int, level: Int, stickNo: Int, speedLevel: Int) {}

    fun onAckUpdate(start: Int, token: Int) {}

    fun onDeviceStateUpdate(start: Int, powerMode: Int, volume: Int, volumeMax: Int) {}

    fun onSwitchChanged(start: Int, index: Int, enable: Boolean) {}

    fun onFirmwareInfo(serialnumber: Int, version: Int, protocol: Int, time: Int, timeTo1900: Int, timescale: Int, amp: IntArray) {}

    fun onTimeRecord(start: Int, offsetTime: Int, stickMaxTime: Long, stickVolume: Int) {}

    fun onVersionCheck(ssn: String, versionPrefix: String, crc32: Int, status: Boolean) {}

    fun onVersionFlagCheck(ssn: String, versionFlag: String, crc32: Int, status: Boolean) {}

    fun onDataReceived(start: Int, data: ByteArray) {}

    fun onTimeUpdate(start: Int, offsetTime: Int, stickMaxTime: Long, stickVolume: Int) {}

    fun onPairUpdate(start: Int, isPaired: Int) {}

    fun onMarkUpdate(start: Int, timeOffset: Int) {}

    fun onRangeUpdate(start: Int, endTime: Int) {}

    fun onVolumeUpdate(start: Int, offsetTime: Int, volumeInfo: Int) {}

    fun onLevelUpdate(start: Int, offsetTime: Int, volumeInfo: Int) {}

    fun onValueUpdate(start: Int, offsetTime: Int, value: Int) {}

    /**
     * Unlike most callbacks, this one and the two below take typed StickState and RecordType
     * values instead of plain ints.
     */
    fun onStickRecordState(start: Int, powerMode: Int, volume: Int, state: StickState, recordType: RecordType) {}

    fun onRecordStart(start: Int, powerMode: Int, volume: Int, recordType: RecordType) {}

    /**
     * preErrorBlockCnt defaults to 0 when a caller omits it; a Kotlin override cannot redeclare
     * this default, so callers always get the interface's 0.
     */
    fun ackStart(start: Int, token: Int, lastLevel: Int, recordType: RecordType, preErrorBlockCnt: Int = 0) {}

    fun onTimeSync(start: Int, timeSample: Int, stickMaxTime: Long, stickVolume: Int) {}

    fun onToggleResult(start: Int, bizCode: Int, toggle: Boolean) {}

    fun onFinished() {}

    fun onRawData(value: ByteArray) {}

    fun onPacketReceived(data: ByteArray) {}

    fun onTextReceived(data: String) {}

    fun onConnectionChanged(connected: Boolean) {}

    fun onEnabledChanged(enabled: Boolean) {}

    fun onResult(result: Int) {}

    fun onStateReceived(state: Int) {}

    fun onCountReceived(count: Int) {}

    fun onLevelReceived(level: Int) {}

    fun onValueReceived(value: Int) {}

    fun onIndexReceived(index: Int) {}

    fun onProgress(progress: Int) {}

    fun onTypeReceived(type: Int) {}

    /**
     * Every string argument defaults to empty, so a caller may pass only dayCnt and any leading
     * values; overrides inherit these defaults and cannot change them.
     */
    fun onC2BuriedPoint(dayCnt:Int, dateData:String="",powerOn:String="",manualPowoff:String="",lowPowoff:String="",keyWakeUp:String="",offlineRec:String="",uDisk:String="",wifiConnect:String="") {}

    /**
     * This second onStatusChanged overload receives both the new and the previous status.
     */
    fun onStatusChanged(newStatus: Int, oldStatus: Int) {}
    /**
     * Three-argument counterpart to the earlier onBatteryUpdate.
     */
    fun onBatteryUpdate(batteryLevel: Int, batteryStatus: Int, flag: Int) {}

    fun onVersionInfo(ssn: String, versionFlag: String, version: Int, isMTKPlatform: Boolean) {}
    fun onFlagChanged(flag: Boolean) {}
    fun onPowerChanged(sessionId: Int) {}
    fun onBatteryLevel(flag: Int, level: Int) {}
    fun onMarkDetail(status: Int, protVersion: Int, timezone: Int) {}
    fun onLanguageChanged(sessionId: Int) {}
    fun onSizeUpdate(total: Int, newCount: Int) {}
    fun onVolumeChanged(total: Int) {}
    fun onIndexChanged(index: Int) {}
    fun onModeChanged(state: Int) {}
    fun onSerialNumber(sn: String) {}
    fun onCountUpdate(count: Int) {}
    fun onSizeChanged(code: Int) {}
    fun onLightChanged(state: Int) {}
    fun onPairDetail(first: Int, second: Int, third: Int) {}
}
