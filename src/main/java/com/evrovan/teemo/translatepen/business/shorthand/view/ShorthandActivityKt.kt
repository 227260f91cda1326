/*
 * Top-level constants giving a record segment interval and word count.
 */
@file:JvmName("ShorthandActivityKt")

package com.evrovan.teemo.translatepen.business.shorthand.view

const val RECORD_SEGMENT_INTERVAL = 2

const val RECORD_SEGMENT_WORD_COUNT = 150
