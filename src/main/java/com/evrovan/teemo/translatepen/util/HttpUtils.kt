/*
 * Provides one shared OkHttp client and helpers that send JSON POSTs or query-string GETs and
 * decode the JSON replies into a class the caller supplies. httpGet, httpPost and their wrappers
 * request and postJson all end in enqueue, which runs the call asynchronously and passes the reply
 * to JsonCallback. requestSync instead blocks and returns the raw Response. Each request goes
 * through the client's interceptors, which add query parameters and the EncryptingInterceptor only
 * for the BASE_MIDDLE_URL host, and set the User-Agent on all requests.
 */
package com.evrovan.teemo.translatepen.util

import android.os.Build
import com.google.gson.Gson
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.APP_ID
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.BASE_MIDDLE_URL
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.util.crypto.EncryptingInterceptor
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.reflect.KClass

class HttpUtils {
    companion object {

        /**
         * Built once when the companion is first used, so every call shares one connection pool
         * and dispatcher. The two messages below require App.application to be set by then, or the
         * !! throws during initialization.
         */
        val client: OkHttpClient = createClient()
        val networkError: String = App.application!!.getString(R.string.network_error)
        val connectionError: String = App.application!!.getString(R.string.connection_error)

        /**
         * Timeouts are 5 s to connect and 10 s for reads and writes, and TLS uses the trust
         * configuration from SslConfig. Interceptors run in the order they are added:
         * ParamsInterceptor, then EncryptingInterceptor when present, then UserAgentInterceptor.
         * As a result, the EncryptingInterceptor already sees the extra query parameters.
         */
        private fun createClient(): OkHttpClient {
            val trustConfig = SslConfig.buildTrustConfig(SslConfig.loadCertificates())
            val clientBuilder = OkHttpClient.Builder()
                    .connectTimeout(5, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(10, TimeUnit.SECONDS)
                    .sslSocketFactory(trustConfig.socketFactory, trustConfig.trustManager)
                    .addInterceptor(ParamsInterceptor)
            // EncryptingInterceptor is left out when the BASE_MIDDLE_URL host contains
            // kube-canary; otherwise it is registered for that host.
            if(!(HttpUrl.parse(BASE_MIDDLE_URL)!!.host().contains("kube-canary"))){
                clientBuilder.addInterceptor(EncryptingInterceptor().addHost(
                        HttpUrl.parse(BASE_MIDDLE_URL)!!.host()
                ))
            }
            clientBuilder.addInterceptor(UserAgentInterceptor)
            val client = clientBuilder.build()
            client.dispatcher().setMaxRequests(32)
            return client
        }


        /**
         * Serializes any with Gson and posts it as a UTF-8 JSON body. success and fail run later
         * on an OkHttp background thread, not on the caller's thread.
         */
        fun <T : Any> httpPost(url: String, any: Any, success: (T) -> Unit, fail: (String) -> Unit, kClass: KClass<T>) {
            val body = any.let {
                Gson().toJson(it)
            }
            val requestBody = buildJsonBody(body)
            logDebug("http request post -> " + url + ":" + body)
            val request = Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build()
            enqueue(request, success, fail, kClass)
        }


        /**
         * Adds each entry as a query parameter using its toString value; a null map leaves the URL
         * unchanged. HttpUrl.parse returns null for a malformed url, so the !! throws on the
         * calling thread before anything is sent.
         */
        fun <T : Any> httpGet(url: String, param: Map<String, Any>?, success: (T) -> Unit, fail: (String) -> Unit, kClass: KClass<T>) {
            val httpBuilder = HttpUrl.parse(url)!!.newBuilder()

            if (param != null) {
                for (entry in param.entries) {

                    httpBuilder.addQueryParameter(entry.key, entry.value.toString())
                }
            }

            logDebug("http request get -> " + httpBuilder.build())
            val request = Request.Builder()
                    .url(httpBuilder.build())
                    .get()
                    .build()

            enqueue(request, success, fail, kClass)
        }


        /** A Map goes out as query parameters of a GET; any other body is posted as JSON. */
        @Suppress("UNCHECKED_CAST")
        fun <T : Any> request(url: String, param: Any, success: (T) -> Unit, fail: (String) -> Unit, kClass: KClass<T>) =
                if (param is Map<*, *>) httpGet(url, param as Map<String, Any>, success, fail, kClass) else httpPost(url, param, success, fail, kClass)

        fun <T : Any> postJson(url: String, any: Any, success: (T) -> Unit, fail: (String) -> Unit, kClass: KClass<T>) = httpPost(url, any, success, fail, kClass)

        /**
         * Blocking GET on the calling thread with no JSON handling. Any exception, including one
         * from a malformed url, is swallowed and gives null. A non-null Response belongs to the
         * caller, who must close it.
         */
        fun requestSync(url: String, param: Map<String, String>? = null): Response? {
            var response: Response? = null
            try {
                val httpBuilder = HttpUrl.parse(url)!!.newBuilder()

                if (param != null) {
                    for (entry in param.entries) {

                        httpBuilder.addQueryParameter(entry.key, entry.value)
                    }
                }

                logDebug("http request get -> " + httpBuilder.build())
                val request = Request.Builder()
                        .url(httpBuilder.build())
                        .get()
                        .build()
                response = client.newCall(request).execute()
            }catch (e:Exception){
            }
            return response


        }

        private fun <T : Any> enqueue(request: Request, success: (T) -> Unit, fail: (String) -> Unit, kClass: KClass<T>) {
            client.newCall(request).enqueue(JsonCallback(fail, kClass, success))
        }

        private fun buildJsonBody(json: String): RequestBody {
            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        }


        /**
         * Transport failures report networkError. A non-2xx status, a null or unparsable body, or
         * a missing status object all report connectionError. A status code of USER_NOT_CHECKIN or
         * USER_NOT_LOGIN calls App.instance?.login2() and then neither success nor fail.
         */
        class JsonCallback<T : Any>(
                private val fail: (String) -> Unit,
                private val kClass: KClass<T>,
                private val success: (T) -> Unit) : Callback {
            override fun onFailure(call: Call, e: IOException) {
                logDebug("http failure:${e.message}")
                fail.invoke(networkError)
            }

            override fun onResponse(call: Call, response: Response) {
                if (response.isSuccessful) {
                    // string() consumes the body, so it is read once here and reused for both the
                    // status check and the Gson parse.
                    val body = response.body()?.string()
                    logDebug(kClass.toString() + " http response -> " + body)
                    try {
                        val opt = JSONObject(body!!).optJSONObject("status").opt("code")
                        if (opt == "USER_NOT_CHECKIN" || opt == "USER_NOT_LOGIN") {
                            App.instance?.login2()
                        } else {
                            // This runs inside the try, so an exception thrown by the caller's
                            // success handler is also reported as fail(connectionError).
                            success.invoke(Gson().fromJson(body, kClass.java))
                        }
                    } catch (e: Throwable) {
                        logDebug("http Throwable:${e.message}")
                        e.printStackTrace()
                        fail.invoke(connectionError)
                    }

                } else {
                    logDebug("http exception:${response.code()},${response.message()}")
                    fail.invoke(connectionError)
                }
            }
        }

        /**
         * Changes only requests to the BASE_MIDDLE_URL host, adding app_version 3.9.1, app_id and
         * supported_server_version 1.14.1 after any existing query parameters.
         */
        private object ParamsInterceptor : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                val original = chain.request()
                if (original.url().host() != HttpUrl.parse(BASE_MIDDLE_URL)!!.host()) {
                    return chain.proceed(original)
                }
                val httpUrl = original.url().newBuilder()
                        .addQueryParameter("app_version", "3.9.1")
                        .addQueryParameter("app_id", APP_ID)
                        .addQueryParameter("supported_server_version", "1.14.1")
                        .build()

                val requestBuilder = original.newBuilder()

                val request = requestBuilder.url(httpUrl)
                        .build()
                return chain.proceed(request)
            }
        }

        private object UserAgentInterceptor : Interceptor {
            override fun intercept(chain: Interceptor.Chain): Response {
                val builder = chain.request().newBuilder()
                // header replaces any User-Agent already set; on SDK 29 the value becomes
                // airec/3.9.1;android/29.
                builder.header("User-Agent", buildUserAgent())
                val request = builder.build()
                return chain.proceed(request)
            }

        }

        private fun buildUserAgent():String{
            return "airec/3.9.1;android/${Build.VERSION.SDK_INT}"
        }
    }
}
