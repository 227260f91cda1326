/*
 * Supplies the UI resources for the "jnn" pen through getters with no stored state. These include
 * drawable, raw and string resource ids, a home record menu choice, a device-info strategy and
 * help locations. The object is created by JnnPenConfig.subConfig with the pen's serial number,
 * which none of these getters reads.
 */
package com.evrovan.teemo.bluetooth.penconfig

import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.ServerConfig

class JnnPenUiConfig(private val serialNumber: String) : PenGuideConfig() {

    override val batteryIcon: Int get() {
        return R.drawable.selector_battery_jnn
    }

    override val updateIcon: Int get() {
        return R.drawable.selector_battery_jnn
    }

    override val homeButtonIcon: Int get() {
        return R.drawable.btn_home_jnn_off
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
        return "/record_app/help/detail?id=7&level=8"
    }

    /**
     * Joins the server URL and the path by plain string concatenation with no separator added, so
     * the leading slash of the literal is what separates them. The server URL is read again on
     * every access.
     */
    override val helpUrl: String get() {
        return ServerConfig.getRecServerUrl() + "/record_app/help/detail?id=14&level=8"
    }

    override val isWifiSupported: Boolean get() {
        return false
    }
}
