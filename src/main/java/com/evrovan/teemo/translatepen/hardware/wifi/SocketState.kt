package com.evrovan.teemo.translatepen.hardware.wifi

/**
 * Socket 客户端的连接状态
 *
 */
enum class SocketState (i:Int){

    /**
     * The Int passed in is not kept as a property; each value equals its ordinal.
     */
    STATE_DISCONNECTED(0), //尚未初始化  已经断开连接

    STATE_CONNECTING(1), //正在连接服务器

    STATE_CONNECTED(2) //已经成功连接到服务器
}
