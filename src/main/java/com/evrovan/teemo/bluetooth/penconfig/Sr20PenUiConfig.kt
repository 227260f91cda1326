package com.evrovan.teemo.bluetooth.penconfig

import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.ServerConfig

/**
 * UI resources for the aigo_sr20 pen. It differs from JnnPenUiConfig only in drawables and help
 * addresses.
 */
class Sr20PenUiConfig(private val serialNumber: String) : PenGuideConfig() {


    override fun getBatteryIcon(): Int {
        return R.drawable.selector_battery_aigo
    }

    override fun getUpdateIcon(): Int {
        // Shares the battery selector, so both icons change together.
        return R.drawable.selector_battery_aigo
    }

    override fun getHomeButtonIcon(): Int {
        return R.drawable.btn_home_aigo_off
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
        // Relative path with no host. Its query differs from the page getHelpUrl points to.
        return "/record_app/help/detail?id=8&level=3"
    }

    override fun getHelpUrl(): String {
        // The base is fetched on every call. With base "B" the result is
        // "B/record_app/help/detail?id=12&level=3".
        return ServerConfig.getRecServerUrl() + "/record_app/help/detail?id=12&level=3"
    }

    override fun isWifiSupported(): Boolean {
        return false
    }
}
