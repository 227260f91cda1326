package com.evrovan.teemo.translatepen.hardware

import com.evrovan.teemo.bluetooth.penconfig.ChannelType
import com.evrovan.teemo.bluetooth.penconfig.HomeRecordMenu
import com.evrovan.teemo.bluetooth.penconfig.PenConfigFactory
import com.evrovan.teemo.bluetooth.penconfig.RealtimeFinishDeleteStrategy
import com.evrovan.teemo.bluetooth.penconfig.SyscSessionStrategy
import com.evrovan.teemo.translatepen.hardware.device.CompatConfig

/**
 * Sends every CompatConfig member to the config that PenConfigFactory.createConfig returns for
 * deviceName. Nothing is cached here, so each call goes back through the factory. The overrides
 * inherit the base default of null for deviceName, so callers may leave it out.
 */
object PenConfigCompat : CompatConfig() {
    override fun getHomeRecordMenu(deviceName: String?): HomeRecordMenu {
        // Menus, images and guide content come through getResourceConfig(). Capability flags and
        // strategies below are read straight from the config.
        return PenConfigFactory.createConfig(deviceName).getResourceConfig().getHomeRecordMenu()
    }

    override fun isSupportOtg(deviceName: String?): Boolean {
        return PenConfigFactory.createConfig(deviceName).isSupportOtg()
    }
    override fun isSupportKsx(deviceName: String?): Boolean {
        return PenConfigFactory.createConfig(deviceName).isSupportKsx()
    }

    override fun getName(deviceName: String?): String {
        return PenConfigFactory.createConfig(deviceName).getName()
    }

    override fun isSupportGuide(deviceName: String?): Boolean {
        return PenConfigFactory.createConfig(deviceName).getResourceConfig().isSupportGuide()
    }

    override fun getWifiNormalImage(deviceName: String?): Int {
        return PenConfigFactory.createConfig(deviceName).getResourceConfig().getWifiNormalImage()
    }

    override fun getWifiEnableImage(deviceName: String?): Int {
        return PenConfigFactory.createConfig(deviceName).getResourceConfig().getWifiEnableImage()
    }

    override fun getNormalImage(deviceName: String?): Int {
        return PenConfigFactory.createConfig(deviceName).getResourceConfig().getNormalImage()
    }

    override fun getUnEnabledImage(deviceName: String?): Int {
        return PenConfigFactory.createConfig(deviceName).getResourceConfig().getUnEnabledImage()
    }

    /**
     * The three guide arrays come from separate calls. Any index pairing between them depends on
     * the resource config.
     */
    override fun getGuideImages(deviceName: String?): IntArray {
        return PenConfigFactory.createConfig(deviceName).getResourceConfig().getGuideImages()
    }

    override fun getGuideTitles(deviceName: String?): IntArray {
        return PenConfigFactory.createConfig(deviceName).getResourceConfig().getGuideTitles()
    }

    override fun getGuideTexts(deviceName: String?): IntArray {
        return PenConfigFactory.createConfig(deviceName).getResourceConfig().getGuideTexts()
    }

    override fun getChannelType(deviceName: String?): ChannelType {
        return PenConfigFactory.createConfig(deviceName).getChannelType()
    }

    override fun getSyncSessionStrategy(deviceName: String?): SyscSessionStrategy {
        return PenConfigFactory.createConfig(deviceName).getSyncSessionStrategy()
    }

    override fun getRealtimeFinishDeleteStrategy(deviceName: String?): RealtimeFinishDeleteStrategy {
        return PenConfigFactory.createConfig(deviceName).getRealtimeFinishDeleteStrategy()
    }
}
