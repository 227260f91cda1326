/*
 * Treats a JSON string as an array of single-key objects and reads, replaces or removes the first
 * entry whose value for a key is non-empty, returning the result as a new string. upsertJsonItem
 * and removeJsonItem are synchronized on this object.
 */
package com.evrovan.teemo.translatepen.util

import org.json.JSONArray
import org.json.JSONObject

object JsonUtils {

    /**
     * Removes the first object with a non-empty value for key and appends a new key-value object
     * at the end, so the entry moves: [{"a":"1"},{"b":"2"}] upserted with a=3 becomes
     * [{"b":"2"},{"a":"3"}]. Unparsable json starts from an empty array.
     */
    @Synchronized
    fun upsertJsonItem(key: String, value: String, json: String) : String{
        var array = JSONArray()
        try{
            array = JSONArray(json)
        }catch (e:Exception){

        }
        var index = -1
        for(i in 0.until(array.length())){
            val item = array.getJSONObject(i)

            val tValue = item.optString(key).let{
                if(it.isNullOrEmpty()) null else it
            }
            if(tValue != null){
                index = i
                break
            }
        }
        array.remove(index)

        val object1 = JSONObject()
        object1.put(key, value)
        array.put(object1)
        return array.toString()
    }

    /**
     * Returns the first non-empty value for key, skipping objects where the key is missing or
     * empty. Gives an empty string when nothing matches or json cannot be parsed.
     */
    fun getJsonValue(key: String, json: String) : String{
        try{
            val array = JSONArray(json)
            for(i in 0.until(array.length())){
                val item = array.getJSONObject(i)

                val tValue = item.optString(key).let{
                    if(it.isNullOrEmpty()) null else it
                }
                if(tValue != null){
                    return item.getString(key)
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
            return ""
        }
        return ""
    }


    @Synchronized
    fun removeJsonItem(key: String, json: String) : String{
        try{
            val array = JSONArray(json)
            val length = array.length()
            var index = -1
            for(i in 0.until(length)){
                val item = array.getJSONObject(i)
                val tValue = item.optString(key).let{
                    if(it.isNullOrEmpty()) null else it
                }
                if(tValue != null){
                    index = i
                    break
                }
            }
            if(index != -1) array.remove(index)

            return array.toString()
        }catch (e:Exception){
            e.printStackTrace()
        }
        return json
    }
}
