/*
 * Supplies device-specific UI and behaviour settings by building the PenConfig for a device name
 * on each call and reading one field from it or its subConfig. Queries with no matching PenConfig
 * field fall through to CompatConfig, whose defaults are false for features and -1 for images.
 * Nothing is cached, so each answer reflects PenConfigFactory at the moment of the call.
 */
package com.evrovan.teemo.translatepen.hardware

import com.evrovan.teemo.bluetooth.penconfig.ChannelType
import com.evrovan.teemo.bluetooth.penconfig.HomeRecordMenu
import com.evrovan.teemo.bluetooth.penconfig.PenConfigFactory
import com.evrovan.teemo.bluetooth.penconfig.RealtimeFinishDeleteStrategy
import com.evrovan.teemo.bluetooth.penconfig.SyscSessionStrategy
import com.evrovan.teemo.translatepen.hardware.device.CompatConfig

object PenConfigCompat : CompatConfig() {
    override fun getHomeRecordMenu(deviceName: String?): HomeRecordMenu {
        // Menus, images and guide content come from the config's subConfig. OTG, KSX and the
        // disabled icons have no entry in PenConfig, so they keep CompatConfig's fallbacks.
        return PenConfigFactory.createConfig(deviceName).subConfig.homeRecordMenu
    }

    override fun isSupportOtg(deviceName: String?): Boolean {
        // Delegates to CompatConfig, which returns false.
        return super.isSupportOtg(deviceName)
    }
    override fun isSupportKsx(deviceName: String?): Boolean {
        return super.isSupportKsx(deviceName)
    }

    override fun getName(deviceName: String?): String {
        return PenConfigFactory.createConfig(deviceName).displayName
    }

    override fun isSupportGuide(deviceName: String?): Boolean {
        // Guide support is derived from the same guideImages array that getGuideImages returns, so
        // the two always agree.
        return PenConfigFactory.createConfig(deviceName).subConfig.guideImages.isNotEmpty()
    }

    override fun getWifiNormalImage(deviceName: String?): Int {
        return PenConfigFactory.createConfig(deviceName).subConfig.batteryWifiIcon
    }

    override fun getWifiEnableImage(deviceName: String?): Int {
        // Only the normal images are per device; the enabled Wi-Fi image is CompatConfig's -1.
        return super.getWifiEnableImage(deviceName)
    }

    override fun getNormalImage(deviceName: String?): Int {
        return PenConfigFactory.createConfig(deviceName).subConfig.batteryIcon
    }

    override fun getUnEnabledImage(deviceName: String?): Int {
        // Likewise -1 from CompatConfig.
        return super.getUnEnabledImage(deviceName)
    }

    override fun getGuideImages(deviceName: String?): IntArray {
        return PenConfigFactory.createConfig(deviceName).subConfig.guideImages
    }

    override fun getGuideTitles(deviceName: String?): IntArray {
        return PenConfigFactory.createConfig(deviceName).subConfig.guideTitles
    }

    override fun getGuideTexts(deviceName: String?): IntArray {
        // The texts come from the subConfig field named guideContents.
        return PenConfigFactory.createConfig(deviceName).subConfig.guideContents
    }

    override fun getChannelType(deviceName: String?): ChannelType {
        return PenConfigFactory.createConfig(deviceName).channelType
    }

    override fun getSyncSessionStrategy(deviceName: String?): SyscSessionStrategy {
        // The channel type, the sync strategy and the delete strategy are read from the top-level
        // config, not from subConfig.
        return PenConfigFactory.createConfig(deviceName).syncSessionStrategy
    }

    override fun getRealtimeFinishDeleteStrategy(deviceName: String?): RealtimeFinishDeleteStrategy {
        return PenConfigFactory.createConfig(deviceName).realtimeFinishDeleteStrategy
    }
}
