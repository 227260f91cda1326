/*
 * Colours text like ForegroundColorSpan and carries a string id, which Java callers read through
 * id().
 */
package com.evrovan.teemo.translatepen.business.shorthand.view

import android.text.style.ForegroundColorSpan

class ForegroundColorIndexSpan(val id: String, color: Int): ForegroundColorSpan(color) {
    @JvmName("id")
    fun getId() = id
}
