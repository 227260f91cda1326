/*
 * Declares callbacks for paragraph text selection being made, changed or cleared, for paragraph
 * marking, item selection, retry and search submission.
 */
package com.evrovan.teemo.translatepen.business.shorthand.adapter

import com.evrovan.teemo.selectabletextview.SelectionInfo
import com.evrovan.teemo.translatepen.bean.Paragraph

interface ParagraphActionListener {
    fun onSelectionMade(selectionInfo: SelectionInfo, paragraph: Paragraph)
    fun onRetry()
    fun onItemSelected(position: Int)
    fun onSearchSubmitted(keyword: String)
    fun onSelectionChanged(selectionInfo: SelectionInfo, paragraph: Paragraph)
    fun onSelectionCleared()
    fun onParagraphMarked(paragraph: Paragraph)
}
