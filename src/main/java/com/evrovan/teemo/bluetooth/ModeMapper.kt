/*
 * Chooses a mapping by kind. Kind 1 returns the mode unchanged. Every other kind merges 7 into 8,
 * so mapMode(1, 7) is 7, mapMode(5, 7) is 8 and mapMode(2, 3) is 3.
 */
package com.evrovan.teemo.bluetooth

/**
 * 模式映射工具
 * - kind=1：模式ID保持不变
 * - kind=2/未知：7和8统一映射到8
 */
object ModeMapper {
    fun mapMode(kind: Int, mode: Int): Int {
        return when (kind) {
            1 -> identityMode(mode)
            2 -> mapLegacyMode(mode)
            else -> mapLegacyMode(mode)
        }
    }

    // 类型1：不转换
    private fun identityMode(mode: Int): Int = mode

    // 类型2/未知：7和8都映射到8
    private fun mapLegacyMode(mode: Int): Int = when (mode) {
        7,8 -> 8
        else -> mode
    }
}
