/*
 * Supplies the UI resources for the "tr2" pen as getters with no stored state. These cover
 * resource ids, the home record menu, the device-info strategy and the help path. It is the only
 * UI config of the four that overrides the guide images, titles and contents.
 * Tr2PenConfig.subConfig creates it with the serial number, which no getter reads.
 */
package com.evrovan.teemo.bluetooth.penconfig

import com.evrovan.teemo.translatepen.R

class Tr2PenUiConfig(private val serialNumber:String):PenGuideConfig() {

    override val videoRes: Int get() {
        return R.raw.video_state_tr2
    }

    override val batteryIcon: Int get() {
        return  R.drawable.selector_battery
    }

    override val updateIcon: Int get() {
        return R.drawable.selector_battery
    }

    override val homeButtonIcon: Int get() {
        return R.drawable.btn_home_tr2_off
    }

    override val homeWifiIcon: Int get() {
        TODO()
    }

    override val batteryWifiIcon: Int get() {
        TODO()
    }

    /**
     * Each of the three guide arrays holds three entries in the same order: record, chat, then
     * simultaneous, judging by the resource names. Editing one array means keeping the same length
     * and order in the other two.
     */
    override val guideImages: IntArray get() {
        return intArrayOf(R.drawable.img_guide_reocrd, R.drawable.img_guide_chat, R.drawable.img_guide_simultaneous)
    }

    override val guideTitles: IntArray get() {
        return intArrayOf(R.string.shorthand, R.string.chat_title, R.string.simultaneous)
    }

    override val guideContents: IntArray get() {
        return intArrayOf(R.string.guide_record_content, R.string.guide_chat_content, R.string.guide_simultaneous_content)
    }

    override val firstConnectTips: Int get() {
        return R.string.wifi_first_connect_tips
    }

    /**
     * DIS_TR2, whereas the Jnn, Sr10 and Sr20 UI configs return DIS_UNION.
     */
    override val deviceInfoStrategy: DeviceInfoStrategy get() {
        return DeviceInfoStrategy.DIS_TR2
    }

    override val homeRecordMenu: HomeRecordMenu get() {
        return HomeRecordMenu.TR_2
    }

    override val helpPath: String get() {
        return "/record_app/help/detail?id=8&level=0"
    }

    override val helpUrl: String get() {
        TODO()
    }

    override val isWifiSupported: Boolean get() {
        return true
    }
}
