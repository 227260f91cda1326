package com.evrovan.teemo.bluetooth.penconfig

/**
 * Chooses whether ui commands are sent while OTA runs.
 */
enum class OTAStrategy {
    /**
     *   TR2 OTA 过程中需要发送 ui 指令
     */
    OS_RUN_TR2,
    /**
     *  C1 OTA 过程不需要发送 ui 指令
     */
    OS_RUN_NOTTR2

}
