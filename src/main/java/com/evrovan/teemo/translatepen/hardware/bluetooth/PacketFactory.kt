package com.evrovan.teemo.translatepen.hardware.bluetooth

/**
 * 数据包生成接口
 */
interface PacketFactory {
    /**
     * 根据给定的信息，生成数据包
     *
     * @param commandIsEnd      当前指令是否是此指令的最后一条
     * @param currentOffset     这一条数据在源数据中的偏移量
     * @param currentLength     这条数据共包含多少字节
     * @return 返回创建好的数据包
     */

    fun createPacket(commandIsEnd: Boolean, currentOffset: Int, currentLength: Int): ByteArray
}
