/*
 * Builds styled text by appending pieces to one SpannableStringBuilder and attaching color,
 * background, style, typeface or image spans to the range just appended. Each call returns the
 * builder, so calls can be chained. The range methods place spans on offsets already in the text.
 * The match methods find those offsets by searching the plain string for a section, taking the
 * first, last or all occurrences and optionally ignoring case, and pass each hit through a
 * RangeCallback. The builder holds all the state, so spans added earlier stay in place as later
 * text is appended.
 */
package com.evrovan.teemo.translatepen.util

import android.content.Context
import android.graphics.Typeface
import android.net.Uri
import android.support.annotation.NonNull
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.text.style.StyleSpan

/**
 * 富文本Span的创建工具。
 */
class SpanUtil {

    /**
     * 富文本构造器。
     */
    class SpanBuilder {

        /**
         * JvmName renames the Java getter to textValue so that it does not clash with the
         * getText() method below.
         */
        @get:JvmName("textValue")
        val text = SpannableStringBuilder("")

        /**
         * 拼接普通文字。
         */
        fun append(text: CharSequence?) = apply { this.text.append(text) }

        /**
         * 拼接Span文字。
         */
        private fun applySpan(text: String?, span: Any, flag: Int) {
            // The span covers exactly the appended characters, so appending "abc" to a 5-character
            // text spans 5..8.
            val start = this.text.length
            this.text.append(text)
            val end = this.text.length
            this.text.setSpan(span, start, end, flag)
        }

        /**
         * 拼接Span文字。
         * Expand = 包含首尾两端。
         */
        fun appendSpan(text: String?, span: ForegroundColorSpan) = apply {
            // INCLUSIVE_INCLUSIVE lets the span grow over text inserted at its edges, so text
            // appended right after it through append() also takes this color, unlike with the
            // other append methods.
            applySpan(text, span, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        }

        /**
         * 拼接不同前景色文字。
         * Expand = 不包含首尾两端。
         */
        fun appendColor(text: String?, color: Int) = apply {
            applySpan(text, ForegroundColorSpan(color), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        /**
         * 拼接不同背景色文字。
         * Expand = 不包含首尾两端。
         */
        fun appendBackground(text: String?, color: Int) = apply {
            applySpan(text, BackgroundColorSpan(color), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        /**
         * 拼接不同风格文字。
         * Expand = 不包含首尾两端。
         */
        fun appendStyle(text: String?, style: Int) = apply {
            applySpan(text, StyleSpan(style), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        /**
         * 拼接不同字体文字。
         * Expand = 不包含首尾两端。
         */
        fun appendTypeface(text: String?, family: String?, typeface: Typeface?) = apply {
            applySpan(text, SogouTypefaceSpan(family, typeface), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        /**
         * Offsets come from getPlainText(), which has the same length as the spanned text, so a
         * hit at index i maps straight onto characters i..i+len of text.
         */
        private fun applyToMatches(
            section: String, ignoreCase: Boolean, @NonNull which: Which,
            callback: RangeCallback
        ) = apply {
            var txt = getPlainText()
            var sec = section
            if (ignoreCase) {
                // Both sides are upper-cased so that a case-insensitive search becomes a plain
                // indexOf, and the offsets still fit the original text only while upper-casing
                // keeps the length.
                txt = txt.toUpperCase()
                sec = sec.toUpperCase()
            }
            when (which) {
                Which.FIRST -> {
                    val index = txt.indexOf(sec)
                    if (index != -1) callback.onRange(index, index + sec.length)
                }
                Which.LAST -> {
                    val index = txt.lastIndexOf(sec)
                    if (index != -1) callback.onRange(index, index + sec.length)
                }
                Which.ALL -> {
                    var index = 0
                    // An empty section would match at every index forever, so this loop stops at
                    // once when sec is empty. FIRST and LAST have no such guard and, for an empty
                    // section, call back with 0..0 or length..length.
                    while (sec.isNotEmpty() && txt.indexOf(sec, index).also { index = it } != -1) {
                        callback.onRange(index, index + sec.length)
                        // Skipping past each hit keeps matches non-overlapping: "aa" in "aaaa"
                        // hits 0..2 and 2..4, never 1..3.
                        index += sec.length
                    }
                }
            }
        }

        fun foregroundMatches(section: String, color: Int, ignoreCase: Boolean, @NonNull which: Which) =
            applyToMatches(section, ignoreCase, which, object : RangeCallback {
                override fun onRange(start: Int, end: Int) {
                    foregroundRange(color, start, end)
                }
            })

        /**
         * Case-insensitive and last occurrence only, so "Cat" in "cat cat" colors 4..7.
         */
        fun foregroundLast(section: String, color: Int) =
            foregroundMatches(section, color, true, Which.LAST)

        fun foregroundRange(color: Int, start: Int, end: Int) = apply {
            text.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        fun backgroundMatches(section: String, color: Int, ignoreCase: Boolean, @NonNull which: Which) =
            applyToMatches(section, ignoreCase, which, object : RangeCallback {
                override fun onRange(start: Int, end: Int) {
                    backgroundRange(color, start, end)
                }
            })

        fun backgroundLast(section: String, color: Int) =
            backgroundMatches(section, color, true, Which.LAST)

        fun backgroundRange(color: Int, start: Int, end: Int) = apply {
            text.setSpan(BackgroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        fun styleRange(style: Int, start: Int, end: Int) = apply {
            text.setSpan(StyleSpan(style), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        /**
         * Inserting at text.length places the image after all current text.
         */
        fun appendImage(context: Context?, uri: Uri) =
            insertImage(context, uri, text.length)

        private fun insertImage(context: Context?, uri: Uri, offset: Int) = apply {
            // Two spaces are inserted as placeholder characters for the ImageSpan to draw over,
            // and context must be non-null or the !! throws.
            text.insert(offset, "  ")
            text.setSpan(ImageSpan(context!!, uri), offset, offset + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        /**
         * 获取创造的富文本。
         */
        fun getText() = text

        /**
         * 获取创造的纯文本。
         */
        fun getPlainText() = text.toString()

        private interface RangeCallback {
            fun onRange(start: Int, end: Int)
        }

    }

    /**
     * Selects which occurrences applyToMatches styles: the first, the last, or every
     * non-overlapping one.
     */
    enum class Which { FIRST, LAST, ALL }

    companion object SpanUtilCompanion {

        /**
         * 创建Span构造器。
         */
        fun createBuilder() = SpanBuilder()

    }

}
