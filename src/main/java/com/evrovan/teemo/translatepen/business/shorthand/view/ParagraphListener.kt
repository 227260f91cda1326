/*
 * Callbacks sent by a paragraph view: selection changes and dismissal, paragraph, position and id
 * selection, saved or acted-on words with a mode, keyword changes, and playback start, pause and
 * stop requests.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view

import com.evrovan.teemo.selectabletextview.SelectionInfo
import com.evrovan.teemo.translatepen.bean.Paragraph

/**
 * 功能描述: Paragraph view list
 */
interface ParagraphListener{
    fun onReset()

    fun onSelectionChanged(info: SelectionInfo, paragraph: Paragraph)

    fun onParagraphChanged(paragraph: Paragraph)

    // Current select index
    fun onPositionSelected(position: Int)

    fun onIdsSelected(ids: ArrayList<Int>)

    fun onWordSaved(word: String, mode: Int)

    fun onKeywordChanged(keyword: String)

    fun onSelectionDismissed(info: SelectionInfo, paragraph: Paragraph)

    fun onWordAction(word: String, mode: Int)

    fun onStartPlayback()

    fun onPausePlayback()

    fun onStopPlayback()

}
