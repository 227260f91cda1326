package com.evrovan.teemo.bluetooth.penconfig

/**
 * Chooses whether the device's recording mode is checked for dialogue.
 */
enum class DialogueStrategy{
    /**
     * TR2 不需要判断设备是否处于录音模式
     */
    DS_WITH_DEVICE,
    /**
     *c1 /c1pro /unioncard 需要判断设备是否处于录音模式
     */
    DS_WITHOUT_DEVICE
}
