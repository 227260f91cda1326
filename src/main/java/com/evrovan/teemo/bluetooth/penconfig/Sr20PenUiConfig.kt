/*
 * Supplies the UI resources for the "aigo_sr20" pen as constant getters with no stored state. They
 * give drawable, raw and string ids, the home record menu, the device-info strategy and help
 * locations. Sr20PenConfig.subConfig creates it with the pen's serial number, which none of the
 * getters uses.
 */
package com.evrovan.teemo.bluetooth.penconfig

import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.ServerConfig

class Sr20PenUiConfig(private val serialNumber: String) : PenGuideConfig() {


    override val batteryIcon: Int get() {
        return R.drawable.selector_battery_aigo
    }

    override val updateIcon: Int get() {
        return R.drawable.selector_battery_aigo
    }

    override val homeButtonIcon: Int get() {
        return R.drawable.btn_home_aigo_off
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
        return "/record_app/help/detail?id=8&level=3"
    }

    /**
     * Plain concatenation with no separator added, so the literal's leading slash joins the server
     * URL to the path. The server URL is read on each access.
     */
    override val helpUrl: String get() {
        return ServerConfig.getRecServerUrl() + "/record_app/help/detail?id=12&level=3"
    }

    override val isWifiSupported: Boolean get() {
        return false
    }
}
