/*
 * Callbacks through which an outline view reports loaded or added labels, text replacement,
 * outline updates and selection, and the end of data loading.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view

import android.view.View
import com.evrovan.teemo.translatepen.bean.Label
import com.evrovan.teemo.translatepen.bean.OutlineParagraph

/**
 * 功能描述: Outline view list
 */
interface OutlineListener {
    fun onLabelsLoaded(position: Int, labels: ArrayList<Label>)

    fun onOperatingPopWindow(
        label: Label?,
        position: Int,
        labels: ArrayList<Label>,
        labelListener: LabelListener,
        anchor: View,
        hasDelete: Boolean = false,
        hasAddTag: Boolean = false
    )

    /**
     * Carries both the paragraph position and the item position within it. oldLabel is nullable,
     * while the new label is not.
     */
    fun onLabelAdded(paraGraphPosition: Int, itemPosition: Int, oldLabel: String?, label: String)

    fun onTextPairChanged(oldText: String?, newText: String)

    fun onOutlineUpdated(position: Int, outline: OutlineParagraph, autoMode: Boolean)

    fun onOutlineSelected(position: Int, outline: OutlineParagraph)

    fun onDataLoaded()

}
