/*
 * Runs a request either asynchronously, with results posted to the main thread through a
 * ResultCallback, or synchronously, returning a Response directly. enqueue stores the callback,
 * reports the request, then prepares the raw call and hands it to BaseCall's enqueueCall. The base
 * class calls back into onSuccess or onError, which post to the main thread.
 */
package com.evrovan.teemo.translatepen.cloud.call

import com.evrovan.teemo.translatepen.cloud.callback.ResultCallback
import com.evrovan.teemo.translatepen.cloud.model.Response
import com.evrovan.teemo.translatepen.cloud.request.Request

class AsyncCall<T> constructor(request: Request<T, *>) : BaseCall<T>(request) {
  override fun onSuccess(success: Response<T>) {
    postCallback(Runnable {
      getCallback()?.onSuccess(success)
      getCallback()?.onStart()
    })
  }

  override fun onError(error: Response<T>) {
    postCallback(Runnable {
      getCallback()?.onError(error)
      getCallback()?.onStart()
    })
  }

  fun enqueue(callback: ResultCallback<T>) {
    setCallback(callback)
    postCallback(Runnable {
      getCallback()?.onRequest(getRequest())

      try {
        prepareCall()
      } catch (e: Throwable) {
        // prepareCall throws on a second use of this call, and its failure becomes an unsuccessful
        // Response with no HTTP response; enqueueCall is then skipped.
        val response = Response.factory.create(false, getRawCall(), null, e)
        getCallback()?.onError(response)
        return@Runnable
      }

      enqueueCall()
    })

  }

  fun executeSync(): Response<T> {
    try {
      prepareCall()
    } catch (e: Throwable) {
      // The synchronous path reports preparation failures the same way, as a Response rather than
      // an exception.
      return Response.factory.create(false, getRawCall(), null, e)
    }
    return parseResponse()
  }
}
