package com.evrovan.teemo.translatepen.manager

import android.text.TextUtils
import org.json.JSONArray
import org.json.JSONException

/**
 * Stores each byte as a signed decimal string, e.g. [1, -2] gives ["1","-2"]. Null or empty input
 * gives "".
 */
fun waveConvertString(byteArray: ByteArray?): String {
    if (byteArray != null && byteArray.isNotEmpty()) {
        val array = JSONArray()
        byteArray.forEach { array.put(it.toString()) }
        return array.toString()
    }
    return ""
}

/**
 * Empty input or malformed JSON gives null. An item that fails to parse as an integer stays 0.
 * toByte keeps the low 8 bits, so "300" gives 44.
 */
fun stringConvertWave(string: String?): ByteArray? {
    if (!TextUtils.isEmpty(string)) {
        try {
            val array = JSONArray(string)
            val size = array.length()
            val waveData = ByteArray(size)
            for (index in 0 until size) {
                val item = (array.get(index)) as String
                try {
                    waveData[index] = item.toInt().toByte()
                } catch (e: NumberFormatException) {

                }
            }
            return waveData
        } catch (e: JSONException) {
        }
    }


    return null
}
