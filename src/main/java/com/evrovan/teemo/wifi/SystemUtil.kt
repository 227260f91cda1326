/*
 * Identifies the device's vendor ROM family and returns one of the sys_ tags, or an empty string
 * when nothing matches. Families are checked in a fixed order (miui, emui, flyme in the display
 * id, vivo, oppo, samsungBrand), and the first match wins. On API 26 and above the keys are read
 * through the hidden SystemProperties class by reflection; on older releases they are read from
 * build.prop under the system root directory, while the flyme check always uses reflection.
 */
package com.evrovan.teemo.wifi

import android.os.Build
import android.os.Environment
import android.text.TextUtils
import com.evrovan.teemo.log.util.logDebug
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.Properties

object SystemUtil {
    fun getRomType() : String {
        // Stays empty if no family matches or if build.prop cannot be read.
        var sys = ""
        // N_MR1 is API 25, so API 25 itself takes the build.prop branch.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            // A property counts only when it is non-empty, because a missing key yields the empty
            // default.
            if (!TextUtils.isEmpty(getSystemProperty(miuiVersionCodeProp, "")) || !TextUtils.isEmpty(getSystemProperty(miuiVersionNameProp, "")) || !TextUtils.isEmpty(getSystemProperty(miuiStorageProp, ""))) {
                sys = miuiTag
            } else if (!TextUtils.isEmpty(getSystemProperty(emuiApiLevelProp, "")) || !TextUtils.isEmpty(getSystemProperty(emuiVersionProp, "")) || !TextUtils.isEmpty(getSystemProperty(hwSystemVersionProp, ""))) {
                sys = emuiTag
            } else if (getDisplayId().toLowerCase().contains("flyme")) {
                sys = flymeTag
            } else if (!TextUtils.isEmpty(getSystemProperty(vivoOsNameProp, "")) || !TextUtils.isEmpty(getSystemProperty(vivoOsVersionProp, "")) || !TextUtils.isEmpty(getSystemProperty(vivoRomVersionProp, ""))) {
                sys = vivoTag
            } else if (!TextUtils.isEmpty(getSystemProperty(oppoRomVersionProp, ""))) {
                sys = oppoTag
            } else if (samsungBrand.equals(Build.BRAND, ignoreCase = true)) {
                sys = samsungTag
            }
            logDebug(this, "SystemUtil SYS:" + sys)
        } else {
            try {
                val properties = Properties()
                FileInputStream(File(Environment.getRootDirectory(), "build.prop")).use { properties.load(it) }
                when {
                    // Here any key present in the file counts, even one with an empty value such
                    // as "key=", because only null means absent.
                    properties.getProperty(miuiVersionCodeProp) != null || properties.getProperty(miuiVersionNameProp) != null || properties.getProperty(miuiStorageProp) != null -> {
                        sys = miuiTag
                    }
                    properties.getProperty(emuiApiLevelProp) != null || properties.getProperty(emuiVersionProp) != null || properties.getProperty(hwSystemVersionProp) != null -> {
                        sys = emuiTag
                    }
                    getDisplayId().toLowerCase().contains("flyme") -> {
                        sys = flymeTag
                    }
                    properties.getProperty(vivoOsNameProp) != null ||
                            properties.getProperty(vivoOsVersionProp) != null ||
                            properties.getProperty(vivoRomVersionProp) != null -> {
                        sys = vivoTag
                    }
                    properties.getProperty(oppoRomVersionProp) != null -> {
                        sys = oppoTag
                    }
                    samsungBrand.equals(Build.BRAND, ignoreCase = true) -> {
                        sys = samsungTag
                    }
                }
            } catch (e: IOException) {
                e.printStackTrace()
                logDebug(this, "SystemUtil catch IOException e:" + e + ", SYS:" + sys)
            } finally {
                logDebug(this, "SystemUtil finally SYS:" + sys)
                // returning here also swallows any other error thrown above
                return sys
            }
        }
        return sys
    }

    fun getDisplayId() : String {
        return getSystemProperty("ro.build.display.id", "")
    }

    /**
     * Calls the static SystemProperties.get(key, default) through reflection; any failure, such as
     * the class or method being unavailable, yields defaultValue.
     */
    private fun getSystemProperty(key: String, defaultValue: String): String {
        try {
            var clz = Class.forName("android.os.SystemProperties")
            val get = clz.getMethod("get", String::class.java, String::class.java)
            return get.invoke(clz, key, defaultValue) as String
        } catch (e: Exception) {
        }
        return defaultValue
    }

    /**
     * Keys grouped by family; a family matches when any one of its keys is set.
     */
    private val miuiVersionCodeProp = "ro.miui.ui.version.code"
    private val miuiVersionNameProp = "ro.miui.ui.version.name"
    private val miuiStorageProp = "ro.miui.internal.storage"

    private val emuiApiLevelProp = "ro.build.hw_emui_api_level"
    private val emuiVersionProp = "ro.build.version.emui"
    private val hwSystemVersionProp = "ro.confg.hw_systemversion"

    /**
     * Tag strings returned by getRomType; callers can compare the result against the public ones.
     */
    private val flymeTag = "sys_flyme"
    val emuiTag = "sys_emui"
    val miuiTag = "sys_miui"
    private val otherTag = "sys_other"

    private val vivoOsNameProp = "ro.vivo.os.name"
    private val vivoOsVersionProp = "ro.vivo.os.version"
    private val vivoRomVersionProp = "ro.vivo.rom.version"

    private val oppoRomVersionProp = "ro.build.version.opporom"

    private val samsungBrand = "samsung"

    val vivoTag = "sys_vivo"

    val oppoTag = "sys_oppo"

    val samsungTag = "sys_samsung"
}
