/*
 * Declares the success and error hooks to which BaseCall's asynchronous path reports Response
 * objects.
 */
package com.evrovan.teemo.translatepen.cloud.call

import com.evrovan.teemo.translatepen.cloud.model.Response

interface Callback<in T> {
  fun onSuccess(success: Response<T>)

  fun onError(error: Response<T>)
}
