/*
 * Holds the app-wide supported language codes and their display names, seeded with two built-in
 * entries until the server answers. initLanguageList fetches the list once and rebuilds the code
 * and name maps for the current locale. It also replaces the list of languages without speech
 * output and the list of pairs that cannot be translated online. All fields are mutable and shared
 * through this object, so any reader sees the latest server data.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logError
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.util.LocaleUtil
import java.util.Locale

/**
 * @description 在线支持的语种获取管理类
 */
object LanguageManager {

    /**
     * Default list used until the server returns a non-empty LANGUAGES list.
     */
    val languages = arrayListOf("zh-cmn-Hans-CN","en-US")

    /**
     * Set only after a non-empty language list arrives, so an empty reply lets a later call fetch
     * again.
     */
    var languageInited = false

    /**
     * Mirror of nameToCode; every write in initLanguageList updates both maps.
     */
    val codeToName = hashMapOf(
        "zh-cmn-Hans-CN" to "中文",
        "en-US" to "英语"
    )

    val nameToCode = hashMapOf(
        "中文" to "zh-cmn-Hans-CN",
        "英语" to "en-US"
    )

    /**
     * An unknown code gives an empty string, not null.
     */
    fun getNameByCode(code: String): String = codeToName[code]?: ""

    /**
     * "zh-cmn-Hans-CN" gives true and "en-US" false.
     */
    fun isChinese(str: String?): Boolean {
        if (str.isNullOrEmpty()) return false
        return str.startsWith("zh-")
    }

    /**
     * Not the plain negation of isChinese: null or empty gives false from both.
     */
    fun isNotChinese(str: String?): Boolean {
        if (str.isNullOrEmpty()) return false
        return !str.startsWith("zh-")
    }

    /**
     * Filled from TTS_NOT_SUPPORT; empty until a non-empty reply arrives.
     */
    val ttsNotSupport = ArrayList<String>()

    val onlineNotSupportTranslate = ArrayList<HashMap<String, String>>()

    /**
     * Does nothing once inited or when no application context exists; results arrive later in the
     * success callback.
     */
    fun initLanguageList() {
        logDebug("initLanguageList languageInited = $languageInited")
        if (languageInited) return
        App.getApplication()?.applicationContext?.let { context ->
            APIManager.getInstance().getLanguageList(context,{
                // Re-adding the two defaults after clearing keeps them even if the server omits
                // them; server entries with the same code overwrite them.
                codeToName.clear()
                nameToCode.clear()
                codeToName["zh-cmn-Hans-CN"] = "中文"
                codeToName["en-US"] = "英语"
                nameToCode["中文"] = "zh-cmn-Hans-CN"
                nameToCode["英语"] = "en-US"
                // Only exact Locale.CHINA uses codeDesc; every other locale, other Chinese ones
                // too, uses codeDesc_en.
                if(LocaleUtil.currentLocale() == Locale.CHINA){
                    it.codeDesc.forEach {
                        codeToName[it.code] = it.desc
                        nameToCode[it.desc] = it.code
                    }
                } else{
                    it.codeDesc_en.forEach {
                        codeToName[it.code] = it.desc
                        nameToCode[it.desc] = it.code
                    }
                }
                // Each list is replaced only when its reply entry is non-empty; an empty one keeps
                // the earlier contents.
                if (it.LANGUAGES.size > 0){
                    languages.clear()
                    languages.addAll(it.LANGUAGES)
                    languageInited = true
                }
                if (it.TTS_NOT_SUPPORT.size > 0){
                    ttsNotSupport.clear()
                    ttsNotSupport.addAll(it.TTS_NOT_SUPPORT)
                    logDebug("ttsNotSupport = $ttsNotSupport")
                }
                if (it.ONLINE_NOT_SUPPORT_TRANSLATE.size > 0){
                    onlineNotSupportTranslate.clear()
                    onlineNotSupportTranslate.addAll(it.ONLINE_NOT_SUPPORT_TRANSLATE)
                    logDebug("onlineNotSupportTranslate = ${it.ONLINE_NOT_SUPPORT_TRANSLATE}")
                }
                logDebug("initLanguageList ${ttsNotSupport.size} - ${onlineNotSupportTranslate.size}")
            }
            ,{ logError(it) })
        }
    }
}
