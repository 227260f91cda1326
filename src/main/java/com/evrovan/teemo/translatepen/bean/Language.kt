/*
 * Language lists and code descriptions, including languages excluded from speech output or online
 * translation. Unlike the other beans it is not Parcelable, and its fields have no serialized-name
 * mapping.
 */
package com.evrovan.teemo.translatepen.bean

import android.support.annotation.Keep

@Keep
data class Language(val codeDesc: ArrayList<CodeDesc>,
                    val codeDesc_en: ArrayList<CodeDesc>,
                    val LANGUAGES: ArrayList<String>,
                /**  TTS不支持的语言 */
                    val TTS_NOT_SUPPORT:ArrayList<String> ,
                /**  在线翻译不支持的语言组合 */
                    val ONLINE_NOT_SUPPORT_TRANSLATE:ArrayList<HashMap<String,String>>)
