/*
 * Implements RequestCall by forwarding both the blocking and the callback forms to one AsyncCall,
 * chosen once when the object is built.
 */
package com.evrovan.teemo.translatepen.cloud.adapter

import com.evrovan.teemo.translatepen.cloud.call.AsyncCall
import com.evrovan.teemo.translatepen.cloud.callback.ResultCallback
import com.evrovan.teemo.translatepen.cloud.model.Response
import com.evrovan.teemo.translatepen.cloud.request.Request

class RequestCallImpl<T>(private val request: Request<T, *>) : RequestCall<T> {

    private val delegate: AsyncCall<T> = createDelegate()

    override fun getResponse(): Response<T> = delegate.executeSync()

    override fun enqueue(callback: ResultCallback<T>) {
        delegate.enqueue(callback)
    }

    private fun createDelegate(): AsyncCall<T> {
        var asyncCall = AsyncCall<T>(request)
        // A commonPolicy set on the request replaces the default AsyncCall built from the request.
        // With none, the default AsyncCall is used.
        val call = request.commonPolicy
        if (call != null){
            asyncCall = call
        }
        return asyncCall
    }

}
