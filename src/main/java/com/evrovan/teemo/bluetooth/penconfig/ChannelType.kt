/*
 * Names mono, dual and quad channel layouts, which getChannelCount maps to 1, 2 and 4. Its
 * exhaustive when needs a branch for any new constant.
 */
package com.evrovan.teemo.bluetooth.penconfig

enum class ChannelType{
    /**
     * 单声道
     */
    MONO,

    /**
     * 双声道
     */
    DUAL,

    /**
     * 四声道
     */
    QUAD;
    companion object{
        fun getChannelCount(channelType: ChannelType) : Int{
            return when(channelType){
                MONO -> 1
                DUAL -> 2
                QUAD -> 4
            }
        }
    }
}
