/*
 * Supplies the guide pages, icons, demo video, help links and Wi-Fi hints for one pen, worked out
 * from its serial number. It extends PenGuideConfig, whose getColorBySn turns the serial into a
 * color string that the icon and video getters switch on. Each getter is computed again on every
 * read from sn or from constants, so the object keeps no other state and calls may come in any
 * order.
 */
package com.evrovan.teemo.bluetooth.penconfig

import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.ServerConfig

class C1MaxPenConfig2(private val sn:String): PenGuideConfig() {
    /**
     * Five guide pages. The image, title and content arrays follow the same suffix order, 1 to 5,
     * so position i in each describes the same page. Each read builds a new array.
     */
    override val guideImages: IntArray
        get() = intArrayOf(R.drawable.guide_img_c1max_1, R.drawable.guide_img_c1max_2
                , R.drawable.guide_img_c1max_3, R.drawable.guide_img_c1max_4, R.drawable.guide_img_c1max_5)
    override val guideTitles: IntArray
        get() = intArrayOf(R.string.guide_title_c1max_1, R.string.guide_title_c1max_2
                , R.string.guide_title_c1max_3, R.string.guide_title_c1max_4
                , R.string.guide_title_c1max_5)
    override val guideContents: IntArray
        get() = intArrayOf(R.string.guide_content_c1max_1, R.string.guide_content_c1max_2
                , R.string.guide_content_c1max_3, R.string.guide_content_c1max_4
                , R.string.guide_content_c1max_5)

    /**
     * Recomputed on every read from the fourth character of sn. A serial of four characters or
     * fewer gives an empty string.
     */
    val color:String
        get() = getColorBySn(sn)
    override val videoRes: Int
        get() {
            // Every branch, else included, returns video_state_d1, so any color, even an empty
            // one, gets the same video. The icon getters below behave the same way.
            return when(color){
                colorBlue -> R.raw.video_state_d1
                colorWhite -> R.raw.video_state_d1
                colorBlack -> R.raw.video_state_d1
                else -> R.raw.video_state_d1
            }
        }
    override val batteryIcon: Int
        get() {
            return when(color){
                colorBlue -> R.drawable.selector_battery_c1max
                colorWhite -> R.drawable.selector_battery_c1max
                colorBlack -> R.drawable.selector_battery_c1max
                else -> R.drawable.selector_battery_c1max
            }
        }
    override val homeButtonIcon: Int
        get() {
            return when(color){
                colorBlue -> R.drawable.btn_home_c1max_black_off
                colorWhite -> R.drawable.btn_home_c1max_black_off
                colorBlack -> R.drawable.btn_home_c1max_black_off
                else -> R.drawable.btn_home_c1max_black_off
            }
        }
    override val batteryWifiIcon: Int
        get() {
            return when(color){
                colorBlue -> R.drawable.selector_battery_c1max_wifi_black
                colorWhite -> R.drawable.selector_battery_c1max_wifi_black
                colorBlack -> R.drawable.selector_battery_c1max_wifi_black
                else -> R.drawable.selector_battery_c1max_wifi_black
            }
        }
    override val homeWifiIcon: Int
        get() {
            return when(color){
                colorBlue -> R.drawable.btn_home_c1max_black_wifi_off
                colorWhite -> R.drawable.btn_home_c1max_black_wifi_off
                colorBlack -> R.drawable.btn_home_c1max_black_wifi_off
                else -> R.drawable.btn_home_c1max_black_wifi_off
            }
        }
    override val updateIcon: Int
        get() = R.drawable.ic_c1_max_update
    /**
     * The full address is built from the server base that ServerConfig.getRecServerUrl() returns
     * at read time. helpPath below holds only a path, with no host.
     */
    override val helpUrl: String
        get() = ServerConfig.getRecServerUrl() + "/record_app/help/detail?id=27&level=9"
    override val deviceInfoStrategy: DeviceInfoStrategy
        get() = DeviceInfoStrategy.DIS_C1MAX
    override val homeRecordMenu: HomeRecordMenu
        get() = HomeRecordMenu.TR_C1MAX
    override val firstConnectTips: Int
        get() = R.string.c1max_wifi_first_connect_tips
    override val isWifiSupported: Boolean
        get() = true
    override val helpPath: String
        get() = "/record_app/help/detail?id=6&level=9"
}
