package com.evrovan.teemo.bluetooth.penconfig

import com.evrovan.teemo.translatepen.R

/**
 * UI resources for the tr2 pen. Among the shown UI configs, only this one supplies guide pages.
 */
class Tr2PenUiConfig(private val serialNumber:String):PenGuideConfig() {

    override fun getVideoRes(): Int {
        // A tr2-specific video. The other shown UI configs all use video_state_c1.
        return R.raw.video_state_tr2
    }

    override fun getBatteryIcon(): Int {
        return  R.drawable.selector_battery
    }

    override fun getUpdateIcon(): Int {
        // Reuses the battery selector, so one drawable change affects both icons.
        return R.drawable.selector_battery
    }

    override fun getHomeButtonIcon(): Int {
        return R.drawable.btn_home_tr2_off
    }

    override fun getHomeWifiIcon(): Int {
        TODO()
    }

    override fun getBatteryWifiIcon(): Int {
        TODO()
    }

    override fun getGuideImages(): IntArray {
        // Guide pages line up by index with getGuideTitles and getGuideContents: record, chat,
        // simultaneous. All three arrays must keep the same length and order.
        return intArrayOf(R.drawable.img_guide_reocrd, R.drawable.img_guide_chat, R.drawable.img_guide_simultaneous)
    }

    override fun getGuideTitles(): IntArray {
        // Same order as the images above, three entries.
        return intArrayOf(R.string.shorthand, R.string.chat_title, R.string.simultaneous)
    }

    override fun getGuideContents(): IntArray {
        // Same order and length as the titles and images.
        return intArrayOf(R.string.guide_record_content, R.string.guide_chat_content, R.string.guide_simultaneous_content)
    }

    override fun getFirstConnectTips(): Int {
        return R.string.wifi_first_connect_tips
    }

    override fun getDeviceInfoStrategy(): DeviceInfoStrategy {
        // DIS_TR2 here, while the other shown UI configs use DIS_UNION.
        return DeviceInfoStrategy.DIS_TR2
    }

    override fun getHomeRecordMenu(): HomeRecordMenu {
        return HomeRecordMenu.TR_2
    }

    override fun getHelpPath(): String {
        // Relative path with no host.
        return "/record_app/help/detail?id=8&level=0"
    }

    override fun getHelpUrl(): String {
        TODO()
    }

    override fun isWifiSupported(): Boolean {
        return true
    }
}
