/*
 * Declares callbacks a host implements to receive share, edit and click events on a Paragraph,
 * plus edited title text.
 */
package com.evrovan.teemo.translatepen.business.shorthand.adapter

import com.evrovan.teemo.selectabletextview.SelectionInfo
import com.evrovan.teemo.translatepen.bean.Paragraph

interface SubtitleListener{
    fun onShare(info: SelectionInfo, paragraph: Paragraph)
    fun onEdit(paragraph: Paragraph)
    fun onItemClick(paragraph: Paragraph)
    fun onEditTitle(text: String)
}
