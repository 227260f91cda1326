/*
 * Base set of per-device answers for menus, feature flags, images, guide content and recording
 * strategies. Every default ignores deviceName, which defaults to null so callers may omit it.
 * Subclasses such as PenConfigCompat override selected methods and can call super to keep these
 * fallbacks.
 */
package com.evrovan.teemo.translatepen.hardware.device

import com.evrovan.teemo.bluetooth.penconfig.ChannelType
import com.evrovan.teemo.bluetooth.penconfig.HomeRecordMenu
import com.evrovan.teemo.bluetooth.penconfig.RealtimeFinishDeleteStrategy
import com.evrovan.teemo.bluetooth.penconfig.SyscSessionStrategy

open class CompatConfig {
    companion object {
        /**
         * Lazily created on first access and held in a private companion object.
         */
        private val defaultImpl by lazy { CompatConfig() }
    }

    open fun getHomeRecordMenu(deviceName: String? = null): HomeRecordMenu {
        // With no device-specific data, the home screen uses the TR_1 menu.
        return HomeRecordMenu.TR_1
    }

    open fun isSupportOtg(deviceName: String? = null): Boolean {
        return false
    }

    open fun isSupportKsx(deviceName: String? = null): Boolean {
        return false
    }

    open fun getName(deviceName: String? = null): String {
        return ""
    }

    open fun isSupportGuide(deviceName: String? = null): Boolean {
        return false
    }

    open fun getWifiNormalImage(deviceName: String? = null): Int {
        // All four image getters return -1 rather than a resource id.
        return -1
    }

    open fun getWifiEnableImage(deviceName: String? = null): Int {
        return -1
    }

    open fun getNormalImage(deviceName: String? = null): Int {
        return -1
    }

    open fun getUnEnabledImage(deviceName: String? = null): Int {
        return -1
    }

    open fun getGuideImages(deviceName: String? = null): IntArray {
        // A new empty array is returned on each call; an empty array for guide images matches
        // isSupportGuide returning false.
        return IntArray(0)
    }

    open fun getGuideTitles(deviceName: String? = null): IntArray {
        return IntArray(0)
    }

    open fun getGuideTexts(deviceName: String? = null): IntArray {
        return IntArray(0)
    }

    open fun getChannelType(deviceName: String? = null): ChannelType {
        return ChannelType.MONO
    }

    open fun getSyncSessionStrategy(deviceName: String? = null): SyscSessionStrategy {
        // The defaults are syncing from the beginning, mono channel and deleting after a realtime
        // finish.
        return SyscSessionStrategy.FROM_BEGINNING
    }

    open fun getRealtimeFinishDeleteStrategy(deviceName: String? = null): RealtimeFinishDeleteStrategy {
        return RealtimeFinishDeleteStrategy.RFDS_DELETE
    }

}
