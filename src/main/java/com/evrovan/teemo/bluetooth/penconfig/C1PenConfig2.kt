/*
 * Supplies guide pages, colored icons, the demo video and help links, all keyed on the color that
 * getColorBySn takes from the serial. Only red, white and yellow have their own resources, and any
 * other result falls back to a plain variant.
 */
package com.evrovan.teemo.bluetooth.penconfig

import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.ServerConfig

class C1PenConfig2(private val sn:String) : PenGuideConfig() {
    /**
     * Two guide pages. Each read builds new arrays, and position i in the images, titles and
     * contents refers to the same page.
     */
    override val guideImages: IntArray
        get() = intArrayOf(R.drawable.img_guide_reocrd, R.drawable.img_guide_simultaneous)
    override val guideTitles: IntArray
        get() = intArrayOf(R.string.shorthand, R.string.simultaneous)
    override val guideContents: IntArray
        get() = intArrayOf(R.string.shorthand, R.string.simultaneous)
    val color:String
        get() = getColorBySn(sn)
    override val videoRes: Int
        get() {
            // getColorBySn can also return blue, black or an empty string, and all of these reach
            // else. Example: serial 52041234 has '4' at index 3, so color is black and the plain
            // video_state_c1 is returned.
            return when(color){
                colorRed -> R.raw.video_state_c1_red
                colorWhite -> R.raw.video_state_c1_white
                colorYellow -> R.raw.video_state_c1_yellow
                else -> R.raw.video_state_c1
            }
        }
    override val batteryIcon: Int
        get() {
            return when(color){
                colorRed -> R.drawable.selector_battery_c1_red
                colorWhite -> R.drawable.selector_battery_c1_white
                colorYellow -> R.drawable.selector_battery_c1_yellow
                else -> R.drawable.selector_battery_c1
            }
        }
    override val homeButtonIcon: Int
        get() {
            return when(color){
                colorRed -> R.drawable.btn_home_c1_red_off
                colorWhite -> R.drawable.btn_home_c1_white_off
                colorYellow -> R.drawable.btn_home_c1_yellow_off
                else -> R.drawable.btn_home_c1_off
            }
        }
    override val updateIcon: Int
        get() {
            return when(color){
                colorRed -> R.drawable.selector_battery_c1_red
                colorWhite -> R.drawable.selector_battery_c1_white
                colorYellow -> R.drawable.selector_battery_c1_yellow
                else -> R.drawable.selector_battery_c1
            }
        }
    override val batteryWifiIcon: Int
        get() = TODO("not implemented")
    /**
     * The server base comes from ServerConfig.getRecServerUrl() on each read. helpPath keeps only
     * the path.
     */
    override val helpUrl: String
        get() = ServerConfig.getRecServerUrl() + "/record_app/help/detail?id=12&level=1"
    override val deviceInfoStrategy: DeviceInfoStrategy
        get() = DeviceInfoStrategy.DIS_C1
    override val homeRecordMenu: HomeRecordMenu
        get() = HomeRecordMenu.TR_2
    override val homeWifiIcon: Int
        get() = TODO("not implemented")
    override val firstConnectTips: Int
        get() = R.string.wifi_first_connect_tips
    override val isWifiSupported: Boolean
        get() = true
    override val helpPath: String
        get() = "/record_app/help/detail?id=8&level=1"
}
