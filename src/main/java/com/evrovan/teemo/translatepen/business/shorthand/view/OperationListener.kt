/*
 * Callbacks through which an operation view reports editing, closing, refresh, text selection made
 * or cleared on a Paragraph, text and label edits, and position or id changes.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view

import android.view.View
import com.evrovan.teemo.selectabletextview.SelectionInfo
import com.evrovan.teemo.translatepen.bean.Label
import com.evrovan.teemo.translatepen.bean.Paragraph

/**
 * 功能描述: Operation view list
 */
interface OperationListener {
    fun onEditStart()

    fun onClose()

    fun onRefresh()

    fun onSelectionMade(info: SelectionInfo, paragraph: Paragraph)

    fun onSelectionCleared(info: SelectionInfo, paragraph: Paragraph)

    fun onDismiss()

    fun onTextEdited(text: String, mode: Int)

    fun onTextAction(text: String, mode: Int)

    fun onLabelEdited(oldlabel: String?, label: String)

    fun onLabelsUpdated(position: Int, labels: ArrayList<Label>)

    /**
     * Asks the implementer to open a label pop-up window against anchor. hasDelete and hasAddTag
     * default to false when a caller omits them, and label may be null.
     */
    fun onOperatingPopWindow(
        label: Label?,
        position: Int,
        labels: ArrayList<Label>,
        labelListener: LabelListener,
        anchor: View,
        hasDelete: Boolean = false,
        hasAddTag: Boolean = false
    )

    fun onParagraphSelected(paragraph: Paragraph)

    fun onPositionChanged(position: Int)

    fun onIdsChanged(ids: ArrayList<Int>)

}
