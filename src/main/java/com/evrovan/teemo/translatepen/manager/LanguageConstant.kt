/*
 * Keeps the supported language codes, a code-to-label map and the reverse label-to-code map. It
 * starts with two built-in entries, and initLanguageList() merges in a list fetched once from the
 * server.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.k.util.e
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.analytics.APIManager
object LanguageConstant {
    val zh_CN = "zh-cmn-Hans-CN"
    val en_US = "en-US"

    var languageInited = false
    var LANGUAGES = arrayListOf(zh_CN, en_US)
    var codeDescMap: HashMap<String, String> = HashMap<String, String>().apply {
        put(zh_CN, "中文")
        put(en_US, "英语")
    }
    var codeMap: HashMap<String, String> = HashMap<String, String>().apply {
        put("中文", zh_CN)
        put("英语", en_US)
    }

    fun codeDesc(code: String): String {
        // An unknown code gives an empty string.
        return codeDescMap.get(code) ?: ""
    }

    fun initLanguageList() {
        d("initLanguageList languageInited = $languageInited")
        if (languageInited) return
        val context = App.app?.applicationContext
        if (context != null) {
            APIManager.getInstance().getLanguageList(context, success = {
                it.codeDesc.forEach {
                    codeDescMap.put(it.code, it.desc)
                    codeMap.put(it.desc, it.code)
                }
                if (it.LANGUAGES.size > 0) {
                    LANGUAGES.clear()
                    LANGUAGES.addAll(it.LANGUAGES)
                    languageInited = true
                }
            }, fail = {
                e(it)
            })
        }
    }
}
