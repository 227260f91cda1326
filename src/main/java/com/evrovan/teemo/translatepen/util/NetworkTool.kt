/*
 * Reports whether the device has a connected active network; it answers false when the
 * connectivity service is unavailable or no network is active.
 */
package com.evrovan.teemo.translatepen.util

import android.annotation.SuppressLint
import android.content.Context
import android.net.ConnectivityManager

class NetworkTool {
    companion object {
        @SuppressLint("MissingPermission")
        fun isNetworkAvaliable(context: Context): Boolean {
            var result = false
            val service = context.getSystemService(Context.CONNECTIVITY_SERVICE)
            if (service is ConnectivityManager) {
                val networkInfo = service.activeNetworkInfo
                result = networkInfo?.isConnected ?: false
            }
            return result

        }
    }
}
