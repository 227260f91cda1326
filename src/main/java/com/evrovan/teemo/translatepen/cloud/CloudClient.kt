/*
 * Holds one process-wide HTTP setup. It keeps an OkHttpClient with 60-second connect, read and
 * write timeouts and a socket factory built from the certificates that SslConfig loads, along with
 * the Application, optional params and headers, and a retry count. getInstance creates the single
 * instance lazily under a lock. The companion get and put helpers only wrap a URL in a new
 * GetRequest or PutRequest. init and the setters return the same instance so calls can be chained.
 */
package com.evrovan.teemo.translatepen.cloud

import android.app.Application

import com.evrovan.teemo.translatepen.cloud.model.HttpHeaders
import com.evrovan.teemo.translatepen.cloud.model.HttpParams
import com.evrovan.teemo.translatepen.cloud.request.GetRequest
import com.evrovan.teemo.translatepen.cloud.request.PutRequest
import com.evrovan.teemo.translatepen.util.SslConfig

import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection

import okhttp3.OkHttpClient

open class CloudClient private constructor() {

    private var application: Application? = null
    /**
     * Built once in the constructor, so every request made through getOkHttpClient shares its
     * connection pool and TLS settings.
     */
    private var okHttpClient: OkHttpClient
    private var params: HttpParams? = null
    private var headers: HttpHeaders? = null
    private var retryCount: Int = 0


    init {
        OkHttpClient.Builder()
        okHttpClient = createOkHttpClient()
    }

    private fun createOkHttpClient(): OkHttpClient {
        val sslConfig = SslConfig.buildTrustConfig(SslConfig.loadCertificates())
        return OkHttpClient.Builder().connectTimeout(60000L, TimeUnit.MILLISECONDS)
                    .readTimeout(60000L, TimeUnit.MILLISECONDS)
                    .writeTimeout(60000L, TimeUnit.MILLISECONDS)
                    .sslSocketFactory(sslConfig.socketFactory, sslConfig.trustManager)
                    .hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
                    .build()
    }

    fun init(app: Application): CloudClient = setApplication(app)

    open fun setApplication(app: Application): CloudClient {
        this.application = app
        return this
    }

    fun getApplication(): Application? {
        return application
    }

    fun getOkHttpClient(): OkHttpClient {
        return okHttpClient
    }

    fun getParams(): HttpParams? {
        return params
    }

    fun getHeaders(): HttpHeaders? {
        return headers
    }

    fun setRetryCount(retryCount: Int): CloudClient {
        // Negative values throw, while zero is accepted and stored.
        if (retryCount < 0) throw IllegalArgumentException("retryCount must > 0")
        this.retryCount = retryCount
        return this
    }

    fun getRetryCount(): Int {
        return retryCount
    }


    companion object {
        private var sInstance: CloudClient? = null

        /**
         * Synchronized on the companion, so two threads cannot each create a client.
         */
        @Synchronized
        fun getInstance(): CloudClient {
            if (sInstance == null) {
                sInstance = CloudClient()
            }
            return sInstance!!
        }

        operator fun <T> get(url: String): GetRequest<T> {
            return GetRequest(url)
        }

        fun <T> put(url: String): PutRequest<T> {
            return PutRequest(url)
        }
    }


}
