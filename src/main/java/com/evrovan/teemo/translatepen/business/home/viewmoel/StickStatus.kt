package com.evrovan.teemo.translatepen.business.home.viewmoel

/**
 * Three states of the stick. Only RECORDING means a long press is in progress.
 */
enum class StickStatus {
    /**
     * 智能棒未连接
     * */
    DISCONNECTED,
    /**
     * 智能棒已连接 但未长按说话
     * */
    READY,
    /**
     * 智能棒已连接 处于长按说话状态
     * */
    RECORDING
}
