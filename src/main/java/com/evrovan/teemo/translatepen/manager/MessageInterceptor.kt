/*
 * Lets an implementation flag a RecordManager.IntPair recognition response for interception by
 * returning true.
 */
package com.evrovan.teemo.translatepen.manager

interface MessageInterceptor {
    /**
     * 是否拦截该识别返回包
     * */
    fun shouldIntecepted(pair: RecordManager.IntPair): Boolean
}
