/*
 * Property delegate that reads and writes one typed value under a fixed key in an app-private
 * SharedPreferences file, so `var x by Preference(key, default)` hits the store on every get and
 * set. The runtime type of the default picks the typed getter and putter: Long, String, Int,
 * Boolean and Float are handled, and anything else throws IllegalArgumentException. Both paths go
 * through one lazily opened prefs instance that is null when App.app was null at first use.
 */
package com.evrovan.teemo.translatepen.preference

import android.content.Context
import android.content.SharedPreferences
import com.evrovan.teemo.translatepen.App
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class Preference<T>(
        val string: String,
        val default: T)
    : ReadWriteProperty<Any?, T> {
    /**
     * No value is cached in the delegate, so each read returns whatever is stored at that moment,
     * or the default if the key is absent.
     */
    override fun getValue(thisRef: Any?, property: KProperty<*>): T = findPreference(string, default)
    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        putPreference(string, value)
    }
    /**
     * lazy also caches a null result, so if App.app was null on first access, writes stay no-ops
     * and reads throw TypeCastException for this delegate's lifetime.
     */
    val prefs: SharedPreferences? by lazy { App.app?.getSharedPreferences("com.evrovan.translatorpen", Context.MODE_PRIVATE) }
        /**
         * The trailing Editor.apply() changes memory at once and writes to disk in the background,
         * so a read straight after a write sees the new value.
         */
        private fun <A> putPreference(name: String, value: A) = prefs?.edit()?.apply {
        when (value) {
            is Long -> putLong(name, value)
            is String -> putString(name, value)
            is Int -> putInt(name, value)
            is Boolean -> putBoolean(name, value)
            is Float -> putFloat(name, value)
            else -> throw IllegalArgumentException("This type can not be saved")
        }
    }?.apply()

    @Suppress("UNCHECKED_CAST")
    private fun <U> findPreference(name: String, default: U): U = with(prefs) {
        // The default picks the getter, e.g. Preference("k", 0) reads with getInt; Android's
        // getters throw ClassCastException if the key holds another type.
        val res: Any = when (default) {
            is Long -> this?.getLong(name, default) ?:throw TypeCastException("null cannot be cast to non-null type kotlin.Long")
            is String -> this?.getString(name, default) ?:throw TypeCastException("null cannot be cast to non-null type kotlin.String")
            is Int -> this?.getInt(name, default) ?:throw TypeCastException("null cannot be cast to non-null type kotlin.Int")
            is Boolean -> this?.getBoolean(name, default) ?:throw TypeCastException("null cannot be cast to non-null type kotlin.Boolean")
            is Float -> this?.getFloat(name, default) ?:throw TypeCastException("null cannot be cast to non-null type kotlin.Float")
            else -> throw IllegalArgumentException("This type can not be saved")
        }
        // res comes from the getter matching default's type, so it is a U.
        res as U
    }
}
