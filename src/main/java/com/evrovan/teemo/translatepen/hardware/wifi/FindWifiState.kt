/*
 * Names the steps of a hotspot search: found and about to connect, found in scan results, connect
 * directly, or scan finished.
 */
package com.evrovan.teemo.translatepen.hardware.wifi

enum class FindWifiState{

    /**
     * 找到热点，准备连接热点
     */
    FIND_CONTIGURE,
    /**
     * 找到热点，在热点搜索结果找到了
     */
    FIND_SCANRESULT,
    /**
     * 直接连接
     */
    CONNECT_DIRECTLY,
    /**
     * 扫描结束
     */
    SCAN_FINISH
}
