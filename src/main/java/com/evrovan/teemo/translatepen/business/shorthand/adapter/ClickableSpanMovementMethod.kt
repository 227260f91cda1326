package com.evrovan.teemo.translatepen.business.shorthand.adapter

import android.text.method.LinkMovementMethod

/**
 * Movement method of the full-text rows: a tap on a ClickableSpan (a sentence) goes to that span;
 * one shared instance serves every row.
 */
class ClickableSpanMovementMethod : LinkMovementMethod() {
    companion object {
        @get:JvmName("instance")
        private val instance by lazy { ClickableSpanMovementMethod() }

        fun getInstance() = instance
    }
}
