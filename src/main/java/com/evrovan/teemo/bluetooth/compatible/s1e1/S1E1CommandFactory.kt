/*
 * Wraps S1E1 command payloads in StickTask objects for the shared StickManager. Each builder
 * override gets its bytes from S1E1ActionCreator and returns a task labelled with the command it
 * sends, passing the caller's callback and increase flag straight through. The generic
 * SettingsProvider method names map to specific S1E1 actions: for example, buildRecordTypeSetting
 * starts realtime recording and buildFlaggedDataSetting disconnects the device. No state is kept,
 * so every call, including each property read, creates a new task.
 */
package com.evrovan.teemo.bluetooth.compatible.s1e1

import com.evrovan.teemo.bluetooth.BleCommandCodes
import com.evrovan.teemo.bluetooth.PenEventCallback
import com.evrovan.teemo.bluetooth.compatible.SettingsProvider
import com.evrovan.teemo.translatepen.manager.StickManager
import com.evrovan.teemo.translatepen.manager.StickTask
import com.evrovan.teemo.translatepen.room.RecordType

object S1E1CommandFactory : SettingsProvider() {

    /**
     * A custom getter, so each read builds a fresh task with no payload or callback, carrying
     * BleCommandCodes.cmdNotify instead of built bytes; backupSetting and currentSetting follow
     * the same pattern.
     */
    override val setting: StickTask get() {
        return StickTask("setCmdNotify", null, null, StickManager.instance, false, BleCommandCodes.cmdNotify)
    }

    override val backupSetting: StickTask get() {
        return StickTask("setFileNotify", null, null, StickManager.instance, false, BleCommandCodes.fileNotify)
    }

    override val currentSetting: StickTask get() {
        return StickTask("setBatteryNotify", null, null, StickManager.instance, false, BleCommandCodes.batteryNotify)
    }

    override fun buildRecordTypeSetting(
        recordType: RecordType,
        activeType: Int,
        pickupEvent: PenEventCallback?, increase: Boolean
    ): StickTask {
        return StickTask("startRealtime", S1E1ActionCreator.buildRecordStart(recordType), pickupEvent, StickManager.instance, increase)
    }

    override fun buildIdSetting(
        status: Int,
        pickupEvent: PenEventCallback?, increase: Boolean
    ): StickTask {
        return StickTask("pauseRealtime", S1E1ActionCreator.buildRecordPause(status), pickupEvent, StickManager.instance, increase)
    }

    /**
     * Resume builds its payload from both activeType and recordType, while start takes only
     * recordType and pause only status.
     */
    override fun buildRecordTypeIdSetting(
        recordType: RecordType,
        activeType: Int,
        pickupEvent: PenEventCallback?, increase: Boolean
    ): StickTask {
        return StickTask("resumeRealtime", S1E1ActionCreator.buildRecordResume(activeType, recordType), pickupEvent, StickManager.instance, increase)
    }

    override fun buildFlaggedDataSetting(
        status: ByteArray?,
        activeLength: Boolean, pickupEvent: PenEventCallback?, increase: Boolean
    ): StickTask {
        // Labelled disconnectDevice; buildDepair builds the payload from activeLength.
        return StickTask("disconnectDevice", S1E1ActionCreator.buildDepair(activeLength), pickupEvent, StickManager.instance, increase)
    }

    override fun buildOptionSetting(pickupEvent: PenEventCallback?, increase: Boolean): StickTask {
        return StickTask("stopRealtime", S1E1ActionCreator.buildRecordStop(), pickupEvent, StickManager.instance, increase)
    }

    override fun buildExtraSetting(pickupEvent: PenEventCallback?, increase: Boolean): StickTask {
        return StickTask("addMark", S1E1ActionCreator.buildMarkAdd(), pickupEvent, StickManager.instance, increase)
    }

    /**
     * All four values go into a single s1Setting command payload.
     */
    override fun buildStateSetting(activeLength: Boolean, offset: Int, storageDayNightEffect: Int, ledDayNightEffect: Int, pickupEvent: PenEventCallback?, increase: Boolean): StickTask {
        return StickTask("s1Setting", S1E1ActionCreator.buildSettings(activeLength, offset, storageDayNightEffect, ledDayNightEffect), pickupEvent, StickManager.instance, increase)
    }

    override fun buildSizeSetting(status: Int, pickupEvent: PenEventCallback?, increase: Boolean): StickTask {
        return StickTask("s1e1SyncDb", S1E1ActionCreator.buildSyncDb(status), pickupEvent, StickManager.instance, increase)
    }

    override fun buildNamedSetting(
        isUnBinded: Boolean,
        status: Int,
        currentId: Int,
        getNameSuc: Int,
        token: ByteArray,
        localDeviceName: String,
        pickupEvent: PenEventCallback?, increase: Boolean
    ): StickTask {
        // The handshake payload combines status, currentId, getNameSuc, token and localDeviceName
        // into one sendHandShake task.
        return StickTask("sendHandShake", S1E1ActionCreator.buildHandshake(status,currentId,getNameSuc,token,localDeviceName), pickupEvent, StickManager.instance, increase)
    }

    override fun buildHeadsetSetting(pickupEvent: PenEventCallback?, increase: Boolean): StickTask {
        return StickTask("getStatus", S1E1ActionCreator.buildGetState(), pickupEvent, StickManager.instance, increase)
    }

}
