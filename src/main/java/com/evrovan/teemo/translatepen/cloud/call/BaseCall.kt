/*
 * Holds the state of one HTTP call built from a Request: the okhttp call, the retry count, the
 * cancel flag and the result callback. Subclasses must call prepareCall once, then either
 * parseResponse, which blocks, or enqueueCall, which runs asynchronously. Both paths retry on
 * SocketTimeoutException, treat status 400 and above as errors, and otherwise convert the body
 * with the request's converter. The asynchronous path reports through the onSuccess and onError
 * hooks of Callback.
 */
package com.evrovan.teemo.translatepen.cloud.call

import com.evrovan.teemo.translatepen.cloud.callback.ResultCallback
import com.evrovan.teemo.translatepen.cloud.model.Response
import com.evrovan.teemo.translatepen.cloud.request.Request
import java.io.IOException
import java.net.SocketTimeoutException

abstract class BaseCall<T>(private var request: Request<T, *>) : Callback<T> {
  @Volatile
  private var canceled = false
  /**
   * Counts retries already made against request.getRetryCount(); a limit of 2 allows three
   * attempts in all.
   */
  @Volatile
  private var retryCount = 0
  private var executed = false
  private var rawCall: okhttp3.Call? = null
  private var callback: ResultCallback<T>? = null

  fun isCanceled() = canceled

  protected fun setRetryCount(count: Int) {
    retryCount = count
  }

  protected fun getRetryCount() = retryCount

  fun getRawCall() = rawCall

  fun setRawCall(call: okhttp3.Call?) {
    this.rawCall = call
  }

  fun setCallback(callback: ResultCallback<T>?) {
    this.callback = callback
  }

  fun getCallback() = callback

  /**
   * A subclass returns true to take over a successful response, and enqueueCall then converts
   * nothing and fires neither onSuccess nor onError.
   */
  open fun interceptResponse(call: okhttp3.Call, response: okhttp3.Response): Boolean {
    return false
  }

  fun getRequest() = request

  @Synchronized
  open fun prepareCall(): okhttp3.Call {
    // The executed flag makes a second prepareCall on the same object throw.
    if (executed) throw Exception("Already executed!")
    executed = true
    this.rawCall = request.getRawCall()
    if (canceled) rawCall!!.cancel()
    return rawCall!!
  }

  protected fun parseResponse(): Response<T> {
    try {
      val okResponse = rawCall!!.execute()

      val code = okResponse.code()
      // Status codes of 400 and above become an unsuccessful Response carrying the okhttp response
      // and an exception naming the code.
      if (code >= 400) {
        return Response.factory.create(false, rawCall!!, okResponse, Exception("response error code:" + code))
      } else {
        val converter = request.getConverter()!!
        val result = converter.convert(okResponse)!!
        return Response.factory.create(false, result, rawCall!!, okResponse)
      }
    } catch (e: Throwable) {
      // Retry on timeout while retries remain
      if (e is SocketTimeoutException && retryCount < request.getRetryCount()) {
        // An okhttp call cannot be executed twice, so a fresh one comes from the request and
        // parseResponse recurses. If the call is canceled, the fresh call is canceled and the
        // error Response below is built from it.
        retryCount++
        rawCall = request.getRawCall()
        if (canceled)
          rawCall!!.cancel()
        else
          return parseResponse()
      }
      return Response.factory.create(false, rawCall!!, null, e)
    }
  }

  /** Runs the callback on the main thread. */
  protected fun postCallback(run: Runnable) {
    // A new Handler on the main looper is created for each post.
    android.os.Handler(android.os.Looper.getMainLooper()).post(run)
  }

  protected fun enqueueCall() {
    rawCall!!.enqueue(object : okhttp3.Callback {
      override fun onFailure(call: okhttp3.Call, e: IOException) {
        // On the asynchronous path, a retry enqueues this same okhttp callback object on the fresh
        // call.
        if (e is SocketTimeoutException && retryCount < request.getRetryCount()) {
          retryCount++
          rawCall = request.getRawCall()
          if (canceled)
            rawCall!!.cancel()
          else
            rawCall!!.enqueue(this)
        } else if (!call.isCanceled) {
          onError(Response.factory.create(false, call, null, e))
        }
      }

      override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
        val code = response.code()
        if (code >= 400) {
          onError(Response.factory.create(false, call, response, Exception("response error code:" + code)))
          return
        }

        if (interceptResponse(call, response)) return

        try {
          val converter = request.getConverter()!!
          val t = converter.convert(response)
          // A null conversion result throws at t!!, and the catch reports it through onError.
          onSuccess(Response.factory.create(false, t!!, call, response))
        } catch (e: Throwable) {
          onError(Response.factory.create(false, call, response, e))
        }

      }
    })
  }
}
