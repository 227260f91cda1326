/*
 * Holds one tag's text and a mutable selection flag that HistoryTagAdapter flips.
 */
package com.evrovan.teemo.translatepen.business.tag.ui

class TagItem(val tag: String, var isSelected: Boolean)
