/*
 * Singleton callback that takes a ContentVersionInfo result and discards it without reading any of
 * its fields.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

import com.evrovan.teemo.translatepen.bean.ContentVersionInfo

internal object ContentVersionIgnorer : (ContentVersionInfo) -> Unit {
    override fun invoke(p1: ContentVersionInfo) = ignore(p1)
    private fun ignore(result: ContentVersionInfo) {
    }
}
