/*
 * Reads a channel code from the JSON asset channel_config under the key channel_code and falls
 * back to "1000" when the asset is empty or cannot be read or parsed. The async variant runs the
 * same read on the shared background pool and passes the code to the callback on that worker
 * thread.
 */
package com.evrovan.teemo.translatepen.util

import android.content.Context
import android.text.TextUtils
import com.evrovan.teemo.log.util.logDebugIf
import com.evrovan.teemo.translatepen.cloud.io.FileUtils2
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

class ChannelUtil {
    companion object ChannelUtilCompanion {
        private val configFileName = "channel_config"
        private val codeKey = "channel_code"
        // 获取渠道码，默认为1000
        fun getChannelCode(context: Context): String {
            var channelCode = "1000"
            try {
                val inputStream = context.assets.open(configFileName)?:return channelCode
                val jsonContent = FileUtils2.readString(inputStream)
                if (TextUtils.isEmpty(jsonContent)) return channelCode
                val obj = JSONObject(jsonContent)
                // getString throws JSONException when the key is absent, so channelCode keeps
                // "1000" in that case.
                channelCode = obj.getString(codeKey)
                logDebugIf("channelCode", "ChannelUtil getChannelCode channelCode = $channelCode")
            } catch (e: JSONException) {
                e.printStackTrace()
                logDebugIf("channelCode", "ChannelUtil getChannelCode JSONException")
            } catch (e: IOException) {
                logDebugIf("channelCode", "ChannelUtil getChannelCode IOException")
                e.printStackTrace()
            }
            return channelCode
        }

        // 异步获取渠道码，默认为1000
        fun fetchChannelCodeAsync(context: Context, result: (code: String) -> Unit) {
            runInBackground {
                val channelCode = getChannelCode(context)
                // The callback runs on the pool thread rather than the caller's thread.
                result(channelCode)
                logDebugIf("channelCode", "ChannelUtil asyncChannelCode channelCode=$channelCode")
            }
        }

    }
}
