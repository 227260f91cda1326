/*
 * Splits a Translate's source or target text into chunks no longer than a language-dependent
 * limit, cutting after the last punctuation mark inside each window, and clones the Translate once
 * per chunk. splitText recurses on the remainder and uses findBreakIndex and isPunctuation to
 * choose the cut. The limits live in the companion and are read-only from outside.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.log.util.appendAudioFile
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logVerbose
import com.evrovan.teemo.translatepen.room.Translate
import com.evrovan.teemo.translatepen.room.cloneTranslate
import java.io.File

class TextSplitter {
    companion object {
        /**
         * 文字最大长度
         */
        var maxTextLength = 300
            private set

        /**
         * 切断长度
         */
        var splitThreshold = 100
            private set

        /**
         * 中文翻译最大长度
         */
        var maxSegmentLength = 120
            private set

        /**
         * 中文语音最小切断长度
         */
        var minSplitLength = 50
            private set

        /**
         * 断句字符
         */
        var punctuation = ",.?:;？，。·！￥……、?!?!”\" "
            private set

        /**
         * 将返回的原文和译文分割开来
         */
        fun splitToTranslations(translate: Translate): ArrayList<Translate> {
            // An empty source text yields no entries, even though the target text is what gets
            // split here.
            if (translate.from.isEmpty()) return ArrayList()

            val list = ArrayList<Translate>()
            // The limit follows the source language even though the target is split: 120 for
            // zh-cmn-Hans-CN, 300 otherwise.
            val splitThreshold = if (translate.fromLanguage == "zh-cmn-Hans-CN") maxSegmentLength else maxTextLength

            val texts = splitText(translate.to, splitThreshold)
            for (text in texts) {
                logDebug(this, text)
                val splitStart = translate.cloneTranslate()
                splitStart.to = text
                list.add(splitStart)
            }
            return list
        }

        /**
         * 将返回的原文和译文分割开来
         */
        fun splitFromTranslations(translate: Translate): ArrayList<Translate> {
            if (translate.from.isEmpty()) return ArrayList()

            val list = ArrayList<Translate>()
            // The else branch reads the companion's splitThreshold of 100, because the local being
            // declared is not yet in scope.
            val splitThreshold = if (translate.fromLanguage == "zh-cmn-Hans-CN") minSplitLength else splitThreshold

            val texts = splitText(translate.from, splitThreshold)
            for (text in texts) {
                // 所有文字按字数切断
                logDebug(this, text)
                val splitStart = translate.cloneTranslate()
                splitStart.from = text
                list.add(splitStart)
            }
            return list
        }


        /**
         * 切断文本
         * @param originText 需要切割的文本
         * @param splitThreshold 切割阈值
         */
        fun splitText(originText: String, splitThreshold: Int): ArrayList<String> {
            val list = ArrayList<String>()
            if (originText.isEmpty()) return list

            // Text no longer than the threshold is returned whole. splitThreshold must be at least
            // 1; otherwise the window is empty, the text never shortens and the recursion does not
            // end.
            val splitStart = if (originText.length > splitThreshold) originText.substring(0, splitThreshold) else return list.apply { add(originText) }
            val splitEnd = originText.substring(splitThreshold)

            val blIndex = findBreakIndex(splitStart)

            // Index 0 means no mark was found, and the last index means the window already ends on
            // a mark, so in both cases the whole window is kept. For example, threshold 10 on
            // "abc,defghijklmn" gives "abc,", then "defghijklm", then "n".
            if (blIndex == 0 || blIndex == splitThreshold - 1) {
                // 不需要断句
                list.add(splitStart)
                list.addAll(splitText(splitEnd, splitThreshold))
            } else {
                // 递归切断
                val subString = splitStart.substring(0, blIndex + 1)
                list.add(subString)
                list.addAll(splitText(splitStart.substring(blIndex + 1) + splitEnd, splitThreshold))
            }

            return list
        }

        /**
         * 找到合适的切断位置
         */
        fun findBreakIndex(originText: String): Int {
            if (originText.isEmpty()) return 0

            // Scans backwards, so the cut falls at the last mark. With no mark the result is 0,
            // the same as for a mark at index 0.
            var endIndex = originText.length - 1
            var splitIndex = 0
            while (endIndex >= 0) {
                val c = originText[endIndex]
                if (isPunctuation(c)) {
                    splitIndex = endIndex
                    break
                }// 从后向前找到断句符号
                endIndex--
            }

            return splitIndex
        }

        /**
         * 是否是断句符号
         */
        fun isPunctuation(c: Char): Boolean {
            return punctuation.contains(c)
        }

        /**
         * 合并文件
         */
        fun appendFile(append: File, target: File, type: String): Boolean {
            try {
                // Any exception is logged and turned into false, so callers see only success or
                // failure.
                appendAudioFile(target, append, type)
                return true
            } catch (e: Exception) {
                logVerbose(this, e.message ?: "")
                return false
            }
        }
    }
}
