package com.evrovan.teemo.bluetooth.penconfig

import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.ServerConfig

/**
 * UI resources for the aigo_sr10 pen.
 */
class Sr10PenUiConfig(private val serialNumber: String) : PenGuideConfig() {

    override fun getBatteryIcon(): Int {
        return R.drawable.selector_battery_aigo_sr10
    }

    override fun getUpdateIcon(): Int {
        // Same selector as the battery icon, so one drawable change affects both.
        return R.drawable.selector_battery_aigo_sr10
    }

    override fun getHomeButtonIcon(): Int {
        return R.drawable.btn_home_aigosr10_off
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
        // Relative path with no host. The full address comes from getHelpUrl.
        return "/record_app/help/detail?id=5&level=7"
    }

    override fun getHelpUrl(): String {
        // The base URL is read on each call. With base "B" this gives
        // "B/record_app/help/detail?id=12&level=3", the same page that Sr20PenUiConfig returns.
        return ServerConfig.getRecServerUrl() + "/record_app/help/detail?id=12&level=3"
    }

    override fun getConnectionIcon(): Int {
        // Among the shown UI configs, only this one overrides the connection icon.
        return R.drawable.ic_sr10_connection_confirm
    }

    override fun isWifiSupported(): Boolean {
        return false
    }
}
