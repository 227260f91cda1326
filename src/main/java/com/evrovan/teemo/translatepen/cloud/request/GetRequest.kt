/*
 * Builds a GET request; any body handed to method is ignored.
 */
package com.evrovan.teemo.translatepen.cloud.request

import okhttp3.RequestBody

class GetRequest<T>(url: String) : Request<T, GetRequest<T>>(url) {
    override fun method(builder: okhttp3.Request.Builder, body: RequestBody?): okhttp3.Request.Builder = builder.get()
}
