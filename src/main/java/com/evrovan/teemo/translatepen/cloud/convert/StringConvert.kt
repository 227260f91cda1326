package com.evrovan.teemo.translatepen.cloud.convert

import okhttp3.Response

/** The response body as text; an empty string when there is no body. */
class StringConvert : ResponseConverter<String> {
    override fun convert(response: Response): String = response.body()?.string() ?: ""
}
