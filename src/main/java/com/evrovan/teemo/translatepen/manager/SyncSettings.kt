/*
 * Keeps the sync type and the BLE, Wi-Fi and OTG transfer speeds in a private "Sync"
 * SharedPreferences file. Getters fall back to the defaults when a key was never written. Callers
 * reach the shared instance through obtainInstance, and the preferences are opened on first
 * property access.
 */
package com.evrovan.teemo.translatepen.manager

import android.annotation.SuppressLint
import android.content.Context
import com.evrovan.teemo.translatepen.App

class SyncSettings {
    /**
     * Resolved once, on first use, so a context must exist by then: appContext when set, otherwise
     * the application object.
     */
    private val sp by lazy {
        if (appContext == null) {
            App.application!!.getSharedPreferences("Sync", Context.MODE_PRIVATE)
        } else {
            appContext!!.getSharedPreferences("Sync", Context.MODE_PRIVATE)
        }
    }

    /**
     * Also true when no type was ever stored, since the getter falls back to 0.
     */
    val isDefaultSyncType: Boolean
        get() = DEFAULT_SYNC_TYPE == syncType

    var syncType: Int
        get() = sp.getInt(KEY_SYNC_TYPE, DEFAULT_SYNC_TYPE)
        set(type) {
            sp.edit().putInt(KEY_SYNC_TYPE, type).apply()
        }

    var bleSpeed: Int
        get() = sp.getInt(KEY_BLE_SPEED, DEFAULT_BLE_SPEED)
        set(speed) {
            // Zero or negative speeds are dropped, so reads keep the last positive value; with
            // nothing stored, setting 0 still reads 40000.
            if (speed <= 0) return
            sp.edit().putInt(KEY_BLE_SPEED, speed).apply()
        }
    var wifiSpeed: Int
        get() = sp.getInt(KEY_WIFI_SPEED, DEFAULT_WIFI_SPEED)
        set(speed) {
            if (speed <= 0) return
            sp.edit().putInt(KEY_WIFI_SPEED, speed).apply()
        }
    var otgSpeed: Int
        get() = sp.getInt(KEY_OTG_SPEED, DEFAULT_OTG_SPEED)
        set(speed) {
            if (speed <= 0) return
            sp.edit().putInt(KEY_OTG_SPEED, speed).apply()
        }

    companion object {

        private val KEY_SYNC_TYPE = "KEY_SYNC_TYPE"
        private val KEY_BLE_SPEED = "KEY_BLE_SPEED"
        private val KEY_WIFI_SPEED = "KEY_WIFI_SPEED"
        private val KEY_OTG_SPEED = "KEY_OTG_SPEED"

        val defaultSyncType: Int
            get() = DEFAULT_SYNC_TYPE
        val syncTypeAlt: Int
            get() = SYNC_TYPE_ALT

        private val DEFAULT_BLE_SPEED = 40000
        private val DEFAULT_WIFI_SPEED = 400000
        private val DEFAULT_OTG_SPEED = 800000

        private val DEFAULT_SYNC_TYPE = 0

        private val SYNC_TYPE_ALT = 1
        @Volatile
        private var instance: SyncSettings? = null
        @SuppressLint("StaticFieldLeak")
        private var appContext: Context? = null

        fun obtainInstance(): SyncSettings {
            return instance ?: SyncSettings().also { instance = it }
        }
    }
}
