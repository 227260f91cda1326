/*
 * Holds the shared setting-key strings, and the color names that getColorBySn returns and the
 * guide configs compare against.
 */
package com.evrovan.teemo.bluetooth.penconfig

//*************设备id**************
val modelIds = intArrayOf(521, 531, 540, 522, 523, 524, 101710)
object PenConfigKeys {
    val recTypeKey = "recType"
    val recModeKey = "recMode"
    val lightKey = "light"
    val autodelKey = "autodel"
}

//*************color**************
val colorRed = "red"
val colorBlack = "black"
val colorWhite = "white"
val colorYellow = "yellow"
val colorBlue = "blue"
