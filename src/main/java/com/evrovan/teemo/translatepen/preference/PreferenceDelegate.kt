/*
 * Kotlin property delegate that backs a property with one key in a shared SharedPreferences file.
 * Reads go through loadPreference and writes through savePreference; both pick the typed getter or
 * putter from the runtime type of the value (the default, on reads), so T must be Long, String,
 * Int, Boolean or Float, and any other type throws IllegalArgumentException. Writes use apply, so
 * they are queued rather than written at once.
 */
package com.evrovan.teemo.translatepen.preference

import android.content.Context
import android.content.SharedPreferences
import com.evrovan.teemo.translatepen.App
import kotlin.reflect.KProperty

class PreferenceDelegate<T>(private val key: String, private val defaultValue: T) {

    /**
     * Opened lazily on first use for each delegate; null when App.application is null.
     */
    val prefs: SharedPreferences? by lazy {
        App.application?.getSharedPreferences("com.evrovan.translatorpen", Context.MODE_PRIVATE)
    }

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return loadPreference(key, defaultValue)
    }

    operator fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        savePreference(key, value)
    }

    private fun <A> savePreference(name: String, value: A) {
        val editor = prefs?.edit()
        // The when yields the editor or null, so apply runs only when an editor exists.
        when (value) {
            is Long -> editor?.putLong(name, value)
            is String -> editor?.putString(name, value)
            is Int -> editor?.putInt(name, value)
            is Boolean -> editor?.putBoolean(name, value)
            is Float -> editor?.putFloat(name, value)
            else -> throw IllegalArgumentException("This type can not be saved")
        }?.apply()
    }

    private fun <U> loadPreference(name: String, value: U): U {
        // For example, a default of 0 selects getInt, returning the stored Int or 0 when the key
        // is absent.
        return when (value) {
            is Long -> prefs?.getLong(name, value) as Long
            is String -> prefs?.getString(name, value) as String
            is Int -> prefs?.getInt(name, value) as Int
            is Boolean -> prefs?.getBoolean(name, value) as Boolean
            is Float -> prefs?.getFloat(name, value) as Float
            else -> throw IllegalArgumentException("This type can not be saved")
        } as U
    }

}
