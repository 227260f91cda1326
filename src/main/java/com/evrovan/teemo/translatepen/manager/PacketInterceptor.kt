/*
 * Lets an implementation flag a RecordManager.RecognizeRequest for interception by returning true.
 */
package com.evrovan.teemo.translatepen.manager

interface PacketInterceptor {
    /**
     * 是否拦截该识别请求包
     * */
    fun shouldIntecepted(request: RecordManager.RecognizeRequest): Boolean
}
