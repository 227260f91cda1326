/*
 * Base for the per-model guide and icon configs. Subclasses supply resource IDs and links, while
 * this class gives empty guide arrays by default and a color lookup based on the serial.
 */
package com.evrovan.teemo.bluetooth.penconfig

import com.evrovan.teemo.translatepen.R

abstract class PenGuideConfig {

    abstract val videoRes: Int
    abstract val batteryIcon: Int
    abstract val homeButtonIcon: Int
    abstract val batteryWifiIcon : Int
    abstract val homeWifiIcon: Int
    abstract val updateIcon: Int
    abstract val helpUrl: String
    abstract val isWifiSupported: Boolean
    abstract val deviceInfoStrategy: DeviceInfoStrategy
    abstract val helpPath: String
    abstract val homeRecordMenu: HomeRecordMenu
    abstract val firstConnectTips: Int

    private val images = intArrayOf()
    open val guideImages: IntArray
        get() = images
    private val titles = intArrayOf()
    open val guideTitles: IntArray
        get() = titles
    private val contents = intArrayOf()
    open val guideContents: IntArray
        get() = contents
    open val connectionIcon = R.drawable.ic_c2_connection_confirm

    /**
     * Once the serial is longer than four characters, reads the character at index 3: 52121234
     * gives '2', which maps to blue. Digits outside 1 to 5 give black, and shorter serials give an
     * empty string.
     */
    fun getColorBySn(mSn:String):String{
        if(mSn.isNotEmpty() && mSn.length > 4){
            return when(mSn[3]){
                '1' -> colorRed
                '2' -> colorBlue
                '3' -> colorYellow
                '4' -> colorBlack
                '5' -> colorWhite
                else -> colorBlack
            }
        }
        return ""
    }
}
