/*
 * Converts a byte array to JSON array text holding one signed decimal string per byte, and back
 * again. For example, bytes 1 and -2 become ["1","-2"].
 */
package com.evrovan.teemo.translatepen.manager

import android.text.TextUtils
import org.json.JSONArray
import org.json.JSONException

fun toJsonString(bs: ByteArray?): String
{
    // Null and empty input both give empty text, which fromJsonString turns back into null rather
    // than an empty array.
    if(bs == null || bs.isEmpty())
        return ""
    val arr = JSONArray()
    for(b in bs)
    {
        arr.put(b.toString())
    }
    return arr.toString()
}

fun fromJsonString(s: String?): ByteArray?
{
    if(TextUtils.isEmpty(s))
        return null
    try
    {
        val arr = JSONArray(s)
        val bs = ByteArray(arr.length())
        for (i in 0 until arr.length())
        {
            val item: String = arr.get(i) as String
            try
            {
                // toInt then toByte keeps only the low eight bits, so "300" becomes 44. Text that
                // is not a number leaves that byte at 0.
                bs[i] = item.toInt().toByte()
            }
            catch (e: NumberFormatException)
            {
                // ignore
            }
        }
        return bs
    }
    catch(e: JSONException)
    {
        // Text that is not a valid JSON array yields null.
        return null
    }
}
