/*
 * Shows TagItem chips in a RecyclerView, styling each row by its isSelected flag and reporting
 * taps to the OnTagClickListener with the row position and tag text. The tagList is shared with
 * the caller and changed in place: updateSelectedTags rewrites the flags from a list of tag
 * strings and refreshes only the rows whose flag actually changed.
 */
package com.evrovan.teemo.translatepen.business.tag.ui

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evrovan.teemo.translatepen.R

class HistoryTagAdapter(private val context: Context, private val tagList: ArrayList<TagItem>, val listener: OnTagClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    class HistoryTagViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val tagView: TextView = itemView.findViewById(R.id.tv_history_tag)

        fun getTagView(): TextView {
            return tagView
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_history_tag, parent, false)
        return HistoryTagViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return tagList.size
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, pos: Int) {
        // Any other holder type is left unbound rather than failing the cast.
        val holder = viewHolder as? HistoryTagViewHolder?: return
        val data = tagList[pos]
        holder.getTagView().text = data.tag
        holder.getTagView().setBackgroundResource(if (data.isSelected) R.drawable.shape_saved_tag_selected else R.drawable.shape_saved_tag)
        holder.getTagView().setTextColor(if (data.isSelected) context.resources.getColor(R.color._ff7b11) else context.resources.getColor(R.color._90899D))
        // The position is captured at bind time, so the tap reports the index the row had when it
        // was last bound.
        holder.getTagView().setOnClickListener { listener.onTagClick(pos, data.tag) }
    }

    fun updateSelectedTags(selectedTags: List<String>) {
        tagList.forEach {
            // The match is exact and case-sensitive against the whole tag string.
            val isSelected = selectedTags.contains(it.tag)
            if (isSelected != it.isSelected) {
                it.isSelected = isSelected
                // TagItem does not override equals, so indexOf finds this exact instance, even if
                // two items share the same tag text.
                notifyItemChanged(tagList.indexOf(it))
            }
        }
    }
}
