package com.evrovan.teemo.translatepen.hardware.bluetooth

/**
 * 扫描结果监听器
 */
interface ScanListener {
    /**
     * 已取得指定扫描动作的结果集合时回调此方法
     *
     * @param scannedDevices 指定扫描动作取得的设备集合
     */
    fun onDevicesFound(scannedDevices: ArrayList<ScannedDevice>)

    /**
     * 已取得指定扫描动作的扫描次数时回调此方法
     *
     * @param count 指定扫描动作的扫描次数
     */
    fun onDeviceCount(count: Int)

}
