/*
 * Holds one failed-import row, inflating its layout and caching the title TextView once so that
 * binding only sets text.
 */
package com.evrovan.teemo.translatepen.business.filetrans.importoutermedia.importfail

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evrovan.teemo.translatepen.R

class ImportFailViewHolder: RecyclerView.ViewHolder {
    val titleView: TextView

    constructor(itemView: View): super(itemView) {
        titleView = itemView.findViewById(R.id.text_fail_title)
    }

    /**
     * Inflates without attaching to the parent, since RecyclerView adds the row itself.
     */
    constructor(viewGroup: ViewGroup): this(LayoutInflater.from(viewGroup.context).inflate(R.layout.list_import_fail_content, viewGroup, false))
}
