package com.evrovan.teemo.bluetooth.penconfig

/**
 * Chooses whether get sn is sent before device information is read.
 */
enum class DeviceInfoStrategy{
    /**
     * tr2 获取设备的信息时不需要发 get sn
     */
    DIS_TR2,
    /**
     * c1 pro 获取设备的信息时需要先发 get sn
     */
    DIS_C1,
    /**
     * c1pro 获取设备的信息时需要先发 get sn
     */
    DIS_C1PRO,
    /**
     * unioncard 获取设备的信息时不需要发 get sn
     */
    DIS_UNION,
    /**
     * c1max 获取设备的信息时需要先发 get sn
     */
    DIS_C1MAX,
    /**
     * c2: the device info page shows its Wi-Fi rows
     */
    DIS_C2

}
