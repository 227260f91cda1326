/*
 * Single-method contract turning a raw OkHttp response into a typed value.
 */
package com.evrovan.teemo.translatepen.cloud.convert

import okhttp3.Response

interface ResponseConverter<T> {
    fun convert(response: Response): T
}
