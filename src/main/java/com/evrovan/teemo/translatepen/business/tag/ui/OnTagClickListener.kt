/*
 * Callback for a tag tap, receiving the row position and tag text.
 */
package com.evrovan.teemo.translatepen.business.tag.ui

interface OnTagClickListener {
    fun onTagClick(pos: Int, tag: String)
}
