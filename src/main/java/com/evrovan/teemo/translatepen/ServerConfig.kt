package com.evrovan.teemo.translatepen

import java.text.SimpleDateFormat

val appId = "YOUR_APP_ID"

private val testServerUrl = "http://airectest-speech.example"
/**
 * Both are overwritten by App.initSdks at startup, so these initial values only hold until then.
 */
var serverUrl = "https://airec-speech.example"
var iotServerUrl = "http://test01-iot.example"

val configUrl = "https://dictation-cdn.example/cloudfile/ns/nsconfig.json"

private val dateFormat = SimpleDateFormat("yyyy-MM-dd")
private val supportedSizes = arrayListOf(80, 160)
val recServerUrl = "https://rec.example"

/** The names other versions of the code give these addresses. */
val BASE_URL get() = iotServerUrl
val BASE_MIDDLE_URL get() = serverUrl
val APP_ID get() = appId

/** The addresses above as callers reach them: ServerConfig.getServerUrl(), ServerConfig.iotServerUrl ... */
object ServerConfig {
    @JvmStatic fun getServerUrl() = serverUrl
    @JvmStatic fun getRecServerUrl() = recServerUrl
    @JvmStatic fun getConfigUrl() = configUrl
    @JvmStatic val iotServerUrl get() = com.evrovan.teemo.translatepen.iotServerUrl
}
