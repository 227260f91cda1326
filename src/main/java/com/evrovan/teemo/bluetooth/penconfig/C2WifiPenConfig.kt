/*
 * Gives the guide pages, icons, video and help links for the pen that C2PenConfig creates through
 * subConfig. Blue, white or black artwork is chosen from the color code in the serial. Nothing is
 * cached: each getter reads sn or constants again.
 */
package com.evrovan.teemo.bluetooth.penconfig

import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.ServerConfig

class C2WifiPenConfig(private val sn:String) : PenGuideConfig() {
    /**
     * Three pages in the same order across images, titles and contents: record, Wi-Fi transfer,
     * then simultaneous.
     */
    override val guideImages: IntArray
        get() = intArrayOf(R.drawable.img_guide_reocrd, R.drawable.img_guide_wifi
                , R.drawable.img_guide_simultaneous)
    override val guideTitles: IntArray
        get() = intArrayOf(R.string.shorthand, R.string.wifi_transfer, R.string.simultaneous)
    override val guideContents: IntArray
        get() = intArrayOf(R.string.guide_record_content, R.string.guide_wifi_content, R.string.guide_simultaneous_content)
    val color:String
        get() = getColorBySn(sn)
    override val videoRes: Int
        get() {
            // Unmatched colors, which include red, yellow and the empty string from a short
            // serial, get the generic video_state_c2 here, while the icon getters below fall back
            // to their black variants. Example: serial 52131234 has '3' at index 3, so color is
            // yellow, the video is video_state_c2 and the battery icon is
            // selector_battery_c2_black.
            return when(color){
                colorBlue -> R.raw.video_state_c2_blue
                colorWhite -> R.raw.video_state_c2_white
                colorBlack -> R.raw.video_state_c2_black
                else -> R.raw.video_state_c2
            }
        }
    override val batteryIcon: Int
        get() {
            return when(color){
                colorBlue -> R.drawable.selector_battery_c2_blue
                colorWhite -> R.drawable.selector_battery_c2_white
                colorBlack -> R.drawable.selector_battery_c2_black
                else -> R.drawable.selector_battery_c2_black
            }
        }
    override val homeButtonIcon: Int
        get() {
            return when(color){
                colorBlue -> R.drawable.btn_home_c2_blue_off
                colorWhite -> R.drawable.btn_home_c2_white_off
                colorBlack -> R.drawable.btn_home_c2_black_off
                else -> R.drawable.btn_home_c2_black_off
            }
        }
    override val batteryWifiIcon: Int
        get() {
            return when(color){
                colorBlue -> R.drawable.selector_battery_c2_wifi_blue
                colorWhite -> R.drawable.selector_battery_c2_wifi_white
                colorBlack -> R.drawable.selector_battery_c2_wifi_black
                else ->  R.drawable.selector_battery_c2_wifi_black
            }
        }
    override val homeWifiIcon: Int
        get() {
            return when(color){
                colorBlue -> R.drawable.btn_home_c2_blue_wifi_off
                colorWhite -> R.drawable.btn_home_c2_white_wifi_off
                colorBlack -> R.drawable.btn_home_c2_black_wifi_off
                else -> R.drawable.btn_home_c2_black_wifi_off
            }
        }
    /**
     * The same icon is used for every color.
     */
    override val updateIcon: Int
        get() = R.drawable.ic_c2_update
    /**
     * The server base from ServerConfig.getRecServerUrl() plus a fixed query. helpPath holds only
     * the path, without the host.
     */
    override val helpUrl: String
        get() = ServerConfig.getRecServerUrl() + "/record_app/help/detail?id=13&level=4"
    override val deviceInfoStrategy: DeviceInfoStrategy
        get() = DeviceInfoStrategy.DIS_C1PRO
    override val homeRecordMenu: HomeRecordMenu
        get() = HomeRecordMenu.TR_2
    override val firstConnectTips: Int
        get() = R.string.wifi_first_connect_tips
    override val isWifiSupported: Boolean
        get() = true
    override val helpPath: String
        get() = "/record_app/help/detail?id=6&level=4"

}
