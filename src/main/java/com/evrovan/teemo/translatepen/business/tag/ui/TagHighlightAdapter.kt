/*
 * Lists strings and colours every case-insensitive occurrence, in each item, of the segments that
 * FtsUtil produces from the current keywords. updateHighlightData replaces both the keywords and
 * the list, then redraws everything. A blank keyword update is ignored apart from storing the
 * blank keywords. Item clicks reach the optional OnItemClickListener, but only rows bound with
 * non-blank keywords get a click handler.
 */
package com.evrovan.teemo.translatepen.business.tag.ui

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.business.search.fts.FtsUtil

class TagHighlightAdapter(private val context: Context, entities: ArrayList<String> = ArrayList()) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var keywords: String = ""
    private var itemClickListener: OnItemClickListener? = null

    /**
     * updateHighlightData assigns the caller's list here, so the adapter then holds that same list
     * object.
     */
    private var entities: ArrayList<String> = entities
        get() = field

    interface OnItemClickListener {
        fun onItemClick(view: View, pos: Int, item: String)
    }

    fun setItemClickListener(listener: OnItemClickListener) {
        itemClickListener = listener
    }

    override fun getItemCount(): Int {
        return entities.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(context).inflate(R.layout.item_tag_highlight, parent, false)
        return TagHighlightViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Rows are highlighted only while keywords are non-blank.
        if (TextUtils.isEmpty(keywords)) {
            (holder as TagHighlightViewHolder).getTextView().text = entities[position]
            return
        }

        val content = entities[position]
        // Matching ignores case; indices are found directly in the original-case text.
        val keywordsLowercase = keywords.toLowerCase()
        val contentLowercase = content.toLowerCase()
        val spannable = SpannableString(content)
        // A null or empty segmentation result leaves the text without colour.
        val tokens = FtsUtil.getSegmentationResult(keywordsLowercase)
        // Colour every occurrence of each keyword segment in the item text
        tokens?.run {
            if (isNotEmpty()) {
                for (token in tokens) {
                    var last = 0
                    // last moves past each match, so overlapping matches are skipped. For example,
                    // the token "ab" in "xAbab" colours indices 1–3 and 3–5.
                    while (last < content.length) {
                        val index = content.indexOf(token, last, ignoreCase = true)
                        if (-1 == index) {
                            break
                        } else {
                            last = index + token.length
                            spannable.setSpan(ForegroundColorSpan(holder.itemView.resources.getColor(R.color._ff7b11)), index, last, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                    }
                }
            }
        }

        (holder as TagHighlightViewHolder).getTextView().text = spannable
        // Rows bound through the blank-keywords branch return before reaching this point, so they
        // get no click handler. The position and item are captured at bind time.
        itemClickListener?.run {
            holder.itemView.setOnClickListener {
                itemClickListener!!.onItemClick(holder.itemView, position, entities[position])
            }
        }
    }

    fun updateHighlightData(d: ArrayList<String>?, keywords: String) {
        // Strips leading and trailing characters up to and including the space, which covers
        // spaces and control characters.
        this.keywords = keywords.trim { it <= ' ' }
        // With blank keywords, the old list stays in place and no refresh is requested. The blank
        // value still applies on the next rebind, which then shows plain text.
        if (TextUtils.isEmpty(this.keywords)) {
            return
        }
        // When d is null, the list is left cleared, so the adapter shows nothing after the
        // refresh.
        entities.clear()
        d?.run { entities = this }

        notifyDataSetChanged()
    }

    private inner class TagHighlightViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val textView: TextView = itemView.findViewById(R.id.tv_tag)

        fun getTextView(): TextView {
            return this.textView
        }
    }

}
