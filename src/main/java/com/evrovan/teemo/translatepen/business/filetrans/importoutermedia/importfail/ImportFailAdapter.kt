/*
 * Feeds a RecyclerView one single-line text row per string. The list is private and changes only
 * through updateItems, which swaps the whole content and redraws every row, so callers never edit
 * rows one by one.
 */
package com.evrovan.teemo.translatepen.business.filetrans.importoutermedia.importfail

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup

class ImportFailAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = mutableListOf<String>()

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever builds ImportFailViewHolder.
        bindItem(holder as ImportFailViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createFailViewHolder(parent, viewType)
    }

    fun createFailViewHolder(viewGroup: ViewGroup, viewType: Int): ImportFailViewHolder {
        return ImportFailViewHolder(viewGroup)
    }

    fun bindItem(holder: ImportFailViewHolder, position: Int) {
        holder.titleView.text = items[position]
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun updateItems(list: List<String>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }
}
