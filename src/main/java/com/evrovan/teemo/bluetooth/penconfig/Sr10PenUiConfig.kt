/*
 * Supplies the UI resources for the "aigo_sr10" pen as constant getters with no stored state.
 * These cover drawable, raw and string ids, the home record menu, the device-info strategy and
 * help locations. Sr10PenConfig.subConfig creates it with the serial number, which the getters
 * never read.
 */
package com.evrovan.teemo.bluetooth.penconfig

import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.ServerConfig

class Sr10PenUiConfig(private val serialNumber: String) : PenGuideConfig() {

    override val batteryIcon: Int get() {
        return R.drawable.selector_battery_aigo_sr10
    }

    override val updateIcon: Int get() {
        return R.drawable.selector_battery_aigo_sr10
    }

    override val homeButtonIcon: Int get() {
        return R.drawable.btn_home_aigosr10_off
    }

    override val homeRecordMenu: HomeRecordMenu get() {
        return HomeRecordMenu.TR_2
    }

    override val videoRes: Int get() {
        return R.raw.video_state_c1
    }

    override val homeWifiIcon: Int get() {
        TODO()
    }

    override val batteryWifiIcon: Int get() {
        TODO()
    }

    override val firstConnectTips: Int get() {
        return R.string.wifi_first_connect_tips
    }

    override val deviceInfoStrategy: DeviceInfoStrategy get() {
        return DeviceInfoStrategy.DIS_UNION
    }

    override val helpPath: String get() {
        return "/record_app/help/detail?id=5&level=7"
    }

    /**
     * Built by plain concatenation, so the leading slash of the literal is the only separator
     * between the server URL and the path. The full path is the same one that Sr20PenUiConfig
     * uses.
     */
    override val helpUrl: String get() {
        return ServerConfig.getRecServerUrl() + "/record_app/help/detail?id=12&level=3"
    }

    /**
     * This is the only UI config of the four here that overrides connectionIcon. The others keep
     * the value they inherit from PenGuideConfig.
     */
    override val connectionIcon: Int get() {
        return R.drawable.ic_sr10_connection_confirm
    }

    override val isWifiSupported: Boolean get() {
        return false
    }
}
