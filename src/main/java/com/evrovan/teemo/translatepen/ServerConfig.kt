package com.evrovan.teemo.translatepen

import java.text.SimpleDateFormat

val appId = "YOUR_APP_ID"

/** The server setting (system property translatepen.server, "http://host:port") when it is given, else the address named here. */
fun serverSetting(address: String): String = System.getProperty("translatepen.server") ?: address

private val testServerUrl = "http://airectest-speech.example"
/**
 * Both are overwritten by App.initSdks at startup, so these initial values only hold until then.
 */
var serverUrl = serverSetting("https://airec-speech.example")
var iotServerUrl = serverSetting("http://test01-iot.example")

val configUrl = serverSetting("https://dictation-cdn.example") + "/cloudfile/ns/nsconfig.json"

private val dateFormat = SimpleDateFormat("yyyy-MM-dd")
private val supportedSizes = arrayListOf(80, 160)
val recServerUrl = serverSetting("https://rec.example")

/** The names other versions of the code give these addresses. */
val BASE_URL get() = iotServerUrl
val BASE_MIDDLE_URL get() = serverUrl
val APP_ID get() = appId
/** The shop's web pages (recharge, order list, agreements). Their host is lost from this code: the server setting, else the backend address. */
val BASE_PAGE: String get() = System.getProperty("translatepen.server") ?: serverUrl

/** The addresses above as callers reach them: ServerConfig.getServerUrl(), ServerConfig.iotServerUrl ... */
object ServerConfig {
    @JvmStatic fun getServerUrl() = serverUrl
    @JvmStatic fun getRecServerUrl() = recServerUrl
    @JvmStatic fun getConfigUrl() = configUrl
    @JvmStatic val iotServerUrl get() = com.evrovan.teemo.translatepen.iotServerUrl
}
