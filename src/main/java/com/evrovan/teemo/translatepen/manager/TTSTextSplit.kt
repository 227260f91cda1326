/*
 * Splits a Translate's text into length-limited chunks, returning each chunk as a clone of the
 * original with one text field replaced. Both entry methods pick a limit from the source language
 * and call splitTextParaph. splitTextParaph recursively cuts each window at its last separator,
 * found through splitSympbol and isContainSymbolOfString. mergeFile is a separate helper that
 * appends one file to another.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.k.util.appendFile
import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.k.util.log
import com.evrovan.teemo.translatepen.room.Translate
import com.evrovan.teemo.translatepen.room.clone
import java.io.File

class TTSTextSplit {
    companion object {
        private val kCNTTSLength = 120 /**: TTS最大字数(中文)*/

        fun getKCNTTSLength(): Int {
            return kCNTTSLength
        }

        private val kOtherTTSLength = 300/**: TTS最大字数 (其他语言)*/

        fun getKOtherTTSLength(): Int {
            return kOtherTTSLength
        }

        private val kCNLanguageTextLength = 50/**: 中文文本最大字数*/

        fun getKCNLanguageTextLength(): Int {
            return kCNLanguageTextLength
        }

        private val kOtherLanguageTextLength = 100/**: 其他语言文本最大字数*/

        fun getKOtherLanguageTextLength(): Int {
            return kOtherLanguageTextLength
        }

        /**
         * Includes the space, so word gaps also act as cut points; a chunk ends just after the
         * last of these characters in its window.
         */
        private val symbolCollection = ",.?:;？，。·！￥……、?!?!”\" "/* TTS分段符号*/

        fun getSymbolCollection(): String {
            return symbolCollection
        }

        /** 获取新的TTS语音列表 */
        fun getTTSTextResultContent(translate: Translate): ArrayList<Translate> {

            // Returns an empty list when from is empty. Otherwise each chunk of to becomes a clone
            // with to replaced, using a limit of 120 for zh_CN and 300 for other languages.
            val translateTTSSplit = ArrayList<Translate>()

            if (translate.from.length == 0) {

                return translateTTSSplit

            }

            val limintLength = if (translate.fromLanguage == LanguageConstant.zh_CN) getKCNTTSLength() else getKOtherTTSLength()

            val texts = splitTextParaph(translate.to, limintLength)

            for (text in texts) {

                d( text)

                val translateTTSSplitInfo = translate.clone()

                translateTTSSplitInfo.to = text

                translateTTSSplit.add(translateTTSSplitInfo)

            }

            return translateTTSSplit

        }

        /** 获取新的文字列表 */
        fun getLanguageTextTransResultContent(translate: Translate): ArrayList<Translate> {

            // Works like the TTS variant but splits from, with limits of 50 for zh_CN and 100 for
            // other languages.
            val translateTTSSplit = ArrayList<Translate>()

            if (translate.from.length == 0) {

                return translateTTSSplit

            }

            val limintLength = if (translate.fromLanguage == LanguageConstant.zh_CN) getKCNLanguageTextLength() else getKOtherLanguageTextLength()

            val texts = splitTextParaph(translate.from, limintLength)

            for (text in texts) {

                d( text)

                val translateTTSSplitInfo = translate.clone()

                translateTTSSplitInfo.from = text

                translateTTSSplit.add(translateTTSSplitInfo)

            }

            return translateTTSSplit

        }

        /**
         * @param originText 原文本
         * @param length     获取长度
         * @return 分段文本
         */
        fun splitTextParaph(originText: String, length: Int): ArrayList<String> {

            val contentArray = ArrayList<String>()

            if (originText.length > 0) {

                // Text within the limit stays one chunk; empty text gives an empty list.
                if (originText.length <= length) {

                    contentArray.add(originText)

                } else {

                    val guardText = originText.substring(0, length)

                    val leftText = originText.substring(length)

                    val index = splitSympbol(guardText)

                    // Index 0 means no separator (or one only at position 0), and length-1 means
                    // the window already ends on one; in either case the whole window is kept and
                    // the rest is split.
                    if (index == 0 || index == length - 1) {

                        /**分割完整的*/

                        contentArray.add(guardText)

                        contentArray.addAll(splitTextParaph(leftText, length))

                    } else {

                        // Otherwise cut after the separator and push the window's tail back in
                        // front of the remaining text. Example with length 10: "Hello, world
                        // again" gives "Hello, " (space at 6), then "world ", then "again".
                        val text1 = guardText.substring(0, index + 1)

                        contentArray.add(text1)

                        val text2 = guardText.substring(index + 1)

                        contentArray.addAll(splitTextParaph(text2 + leftText, length))
                    }
                }
            }

            return contentArray

        }

        /**
         * @param originText 原文本
         * @return 段落标签所在位置
         */
        fun splitSympbol(originText: String): Int {

            if (originText.length > 0) {

                // Scans backwards so the last separator wins. It returns 0 when none is found,
                // which callers cannot tell apart from a separator at position 0.
                for (position in originText.length - 1 downTo 0) {

                    val cs = originText[position].toString().toCharArray()

                    if (isContainSymbolOfString(cs[0])) {

                        return position
                    }
                }

            }

            return 0

        }

        /**
         * @param text 原字符
         * @return 是否包含符号
         */
        fun isContainSymbolOfString(text: Char): Boolean {
            return symbolCollection.contains(text.toString())
        }

        fun mergeFile(append: File, target: File, type: String ): Boolean {
            // Any exception from appendFile is logged and turned into false.
            try {
                target.appendFile(append, type)
            } catch (e: Exception) {
                log(e.message.orEmpty())
                return false
            }
            return true
        }

    }
}
