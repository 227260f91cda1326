/*
 * Fills the caller's mutable map with client fields (version, timestamp, device, package name,
 * device id, language) and passes it with a URL to NativeUtils.signUrl using mode 3. signEncoded
 * returns that signed string, or null on any exception. signParams can skip the defaults; it
 * copies the sig value from the result into the same map and returns the map. Both change the map
 * the caller passed in.
 */
package com.evrovan.teemo.translatepen.util

import android.content.Context
import com.evrovan.teemo.log.util.getVersionCode
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.upd.x1.utils.NativeUtils
import java.util.Locale

class SignUtil {

    companion object {

        fun signEncoded(context: Context, params: MutableMap<String, String>, url: String): String? {
            try {
                // Gives "zh" only when the locale equals Locale.CHINA exactly; every other locale,
                // including other Chinese variants, gives "en".
                var locale = if (LocaleUtil.currentLocale() == Locale.CHINA) {
                    "zh"
                } else {
                    "en"
                }
                // put replaces existing keys, so these defaults override any caller value with the
                // same name.
                params.put("app_version", context.getVersionCode().toString())
                params.put("stamp", System.currentTimeMillis().toString())
                params.put("device", "android")
                params.put("v", "1")
                params.put("app_package_id", "2")
                val pkgName = context.getPackageName()
                params.put("app_package_name", pkgName)
                val cuid = UUIDUtils.getIMEI(context)
                params.put("device_id", cuid)
                params.put("local", locale)
                for (entry in params.entries) {
                    logDebug(this, "== ${entry.key}>${entry.value}")
                }
                // Any exception before this, including from the device id lookup, is caught below,
                // and the method then returns null.
                return NativeUtils.signUrl(url, params, 3)
            } catch (e: Exception) {
                logDebug(this, "SignUtil signEncoded error msg:${e.message}")
                e.printStackTrace()
            }
            return null
        }
        fun signParams(context: Context, params : MutableMap<String,String> , url : String = "" , fillDefault : Boolean = true) : Map<String,String>{
            try {
                 if (fillDefault) {
                     val locale = if (LocaleUtil.currentLocale() == Locale.CHINA) {
                         "zh"
                     } else {
                         "en"
                     }
                     // Unlike signEncoded, this version is a fixed string and is not read from the
                     // context.
                     params.put("app_version", "3.9.1")
                     params.put("stamp", System.currentTimeMillis().toString())
                     params.put("device", "android")
                     params.put("v", "1")
                     params.put("app_package_id", "2")
                     val pkgName = context.getPackageName()
                     params.put("app_package_name",pkgName)
                     val cuid = UUIDUtils.getIMEI(context)
                     params.put("device_id", cuid)
                     params.put("local", locale)
                 }

                // If the result has no sig= entry, first throws and the catch skips writing sig.
                // The map still comes back with the defaults already added.
                val result = NativeUtils.signUrl(url, params, 3)
                // take the value of the "sig=" field from the signed query string
                val sig = result.split("&").first { it.startsWith("sig=") }.substring(4)
                params.put("sig" , sig)
            } catch (e : Exception) {
                e.printStackTrace()
            }
            return params
        }
    }
}
