package com.evrovan.teemo.bluetooth.penconfig

import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.ServerConfig

/**
 * UI resources for the jnn pen. Sr20PenUiConfig returns the same menu, video, tips and device-info
 * strategy, so those values may need to change together.
 */
class JnnPenUiConfig(private val serialNumber: String) : PenGuideConfig() {

    override fun getBatteryIcon(): Int {
        return R.drawable.selector_battery_jnn
    }

    override fun getUpdateIcon(): Int {
        // Reuses the battery selector, so replacing that drawable changes both the battery and
        // update icons.
        return R.drawable.selector_battery_jnn
    }

    override fun getHomeButtonIcon(): Int {
        return R.drawable.btn_home_jnn_off
    }

    override fun getHomeRecordMenu(): HomeRecordMenu {
        return HomeRecordMenu.TR_2
    }

    override fun getVideoRes(): Int {
        return R.raw.video_state_c1
    }

    override fun getHomeWifiIcon(): Int {
        TODO()
    }

    override fun getBatteryWifiIcon(): Int {
        TODO()
    }

    override fun getFirstConnectTips(): Int {
        return R.string.wifi_first_connect_tips
    }

    override fun getDeviceInfoStrategy(): DeviceInfoStrategy {
        return DeviceInfoStrategy.DIS_UNION
    }

    override fun getHelpPath(): String {
        // Relative path with no host. getHelpUrl builds a full address to a different page.
        return "/record_app/help/detail?id=7&level=8"
    }

    override fun getHelpUrl(): String {
        // The base is fetched on every call, so a server change applies without rebuilding this
        // object. With base "B" the result is "B/record_app/help/detail?id=14&level=8".
        return ServerConfig.getRecServerUrl() + "/record_app/help/detail?id=14&level=8"
    }

    override fun isWifiSupported(): Boolean {
        return false
    }
}
