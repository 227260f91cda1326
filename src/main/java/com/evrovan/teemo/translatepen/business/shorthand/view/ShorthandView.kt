/*
 * View contract for a shorthand screen. Every method has an empty default body, so implementers
 * override only the callbacks they need: session and emphasis loading, full text, outline, page,
 * index and label changes, and finish.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view

import com.evrovan.teemo.translatepen.bean.OutlineParagraph
import com.evrovan.teemo.translatepen.bean.Paragraph
import com.evrovan.teemo.translatepen.manager.SaveTimeInfo
import com.evrovan.teemo.translatepen.room.Image
import com.evrovan.teemo.translatepen.room.Record
import com.evrovan.teemo.translatepen.room.Session

interface ShorthandView {
    fun onPageUpdated(position: Int, hasPinyin: Boolean) {
    }

    fun onStateChanged(saveTimeInfo: SaveTimeInfo?) {
    }

    fun onSessionLoaded(session: Session) {
    }

    fun onSessionEmphasisLoaded(session: Session, list: ArrayList<EmphasisData>) {
    }

    fun onIndexSelected(position: Int?) {
    }

    fun onLabelSelected(label: String) {
    }

    /**
     * position defaults to -1, and record and images default to null when omitted.
     */
    fun onFullTextLoaded(
        fulltext: MutableList<Paragraph>,
        position: Int = -1,
        hasPinyin: Boolean,
        record: Record? = null,
        images: List<Image>? = null
    ) {
    }

    fun onOutlineLoaded(outline: List<OutlineParagraph>, labels: String, hasPinyin: Boolean) {
    }

    fun onFinish() {
    }

}
