/*
 * Defines a request call that yields a Response either by blocking in getResponse or through a
 * ResultCallback passed to enqueue.
 */
package com.evrovan.teemo.translatepen.cloud.adapter

import com.evrovan.teemo.translatepen.cloud.callback.ResultCallback
import com.evrovan.teemo.translatepen.cloud.model.Response

interface RequestCall<T> {

    /**
     * 返回一个响应体
     */
    fun getResponse(): Response<T>

    /**
     * 异步回调返回一个结构结果
     */
    fun enqueue(callback: ResultCallback<T>)

}
