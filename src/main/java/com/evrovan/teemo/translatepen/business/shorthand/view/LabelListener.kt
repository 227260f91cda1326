/*
 * Callback for label interactions at a list position. Most of its callbacks hand over the whole
 * current label list along with the event.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view

import com.evrovan.teemo.translatepen.bean.Label

interface LabelListener {
    fun onPositionClicked(position: Int)

    fun onLabelAction(position: Int, label: String?, labels: ArrayList<Label>)

    fun onTextLabelsChanged(text: String?, labels: ArrayList<Label>)

    fun onLabelsChanged(position: Int, labels: ArrayList<Label>)
}
