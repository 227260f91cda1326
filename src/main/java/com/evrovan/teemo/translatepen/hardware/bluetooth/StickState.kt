package com.evrovan.teemo.translatepen.hardware.bluetooth

/**
 * 指激活状态
 * @param RECORDING 指激活开始说话
 * @param RESUME    指激活延续上次动作
 * @param PAUSED    指激活中止当前动作
 * @param STOP      指激活停止当前语音录音
 * @param TIMEOUT   摘指超时
 */
enum class StickState {
    /**
     * Ordinals follow declaration order, so reordering entries changes each value's ordinal.
     */
    RECORDING, RESUME, PAUSED, STOP, TIMEOUT
}
