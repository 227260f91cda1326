package com.evrovan.teemo.translatepen.util

import android.content.Context
import android.net.ConnectivityManager
import com.evrovan.teemo.translatepen.App

/**
 * Connectivity of the device. getNetworkType (and its other names) gives 0 with no connected
 * network, 1 on Wi-Fi or Ethernet and 2 on any other network (mobile data), so "> 1" means
 * "connected, but not on Wi-Fi".
 */
object NetworkUtils {
    private fun manager(context: Context?): ConnectivityManager? =
            (context ?: App.getApplication())?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?

    @JvmStatic
    fun isNetworkAvailable(): Boolean = manager(null)?.activeNetworkInfo?.isConnected == true

    @JvmStatic
    fun isConnected(): Boolean = isNetworkAvailable()

    @JvmStatic
    fun isNetworkConnected(): Boolean = isNetworkAvailable()

    @JvmStatic
    fun getNetworkType(context: Context?): Int {
        val info = manager(context)?.activeNetworkInfo
        return when {
            info == null || !info.isConnected -> 0
            info.type == ConnectivityManager.TYPE_WIFI || info.type == ConnectivityManager.TYPE_ETHERNET -> 1
            else -> 2
        }
    }

    @JvmStatic
    fun getNetworkCount(context: Context?): Int = getNetworkType(context)

    @JvmStatic
    fun getAvailableNetWorkNum(context: Context?): Int = getNetworkType(context)
}
