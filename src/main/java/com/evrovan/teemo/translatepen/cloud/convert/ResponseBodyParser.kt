/*
 * Converts an OkHttp response to its body text via string(), which reads the whole body, or to
 * null when there is no body.
 */
package com.evrovan.teemo.translatepen.cloud.convert

import okhttp3.Response

class ResponseBodyParser : ResponseConverter<String?> {
    override fun convert(response: Response): String? {
        return parseBody(response)
    }

    fun parseBody(response: Response): String? {
        response.body()?.apply { return string() }
        return null
    }
}
