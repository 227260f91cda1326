/*
 * Shows LanguageItem rows in a RecyclerView inside a dialog. Each row displays its text, and its
 * image only when isSelected is true. A tap passes the row's position to the OnItemClickListener
 * supplied by the caller. The adapter is built in onCreate from the list given to the constructor,
 * and it only reads the items, so changing the selection and refreshing the rows is left to the
 * caller.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.support.annotation.Keep
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.evrovan.teemo.translatepen.R

/**
 * The language list shown in a dialog; a tap on a row reports its position to the listener.
 */
class ShorthandLanguageDialog(context: Context, private val languageItems: List<LanguageItem>,
                              private val listener: OnItemClickListener) : Dialog(context) {

    /**
     * Assigned in setupRecyclerView during onCreate; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mAdapter: ShorthandLanguageAdapter

    @Keep
    data class LanguageItem(var text: String, var isSelected: Boolean)

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        /**
         * The layout must hold a RecyclerView with id dialog_list_view; otherwise findViewById
         * returns null and setting the layout manager throws.
         */
        setContentView(R.layout.dialog_list_view)
        val context = getContext()
        setupRecyclerView(context)
    }

    private fun setupRecyclerView(context: Context) {
        mAdapter = ShorthandLanguageAdapter(context, languageItems, listener)
        val listView = findViewById<RecyclerView>(R.id.dialog_list_view)
        listView.layoutManager = LinearLayoutManager(context)
        listView.adapter = mAdapter
    }

    interface OnItemClickListener {
        /**
         * position is the adapter index captured when the row was bound, so it indexes the list
         * the dialog was given.
         */
        fun onItemClick(position: Int)
    }

    class ShorthandLanguageAdapter(
        private val mContext: Context, private var list: List<LanguageItem>,
        private val mListener: OnItemClickListener
    ) : RecyclerView.Adapter<ShorthandLanguageAdapter.ShorthandLanguageHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShorthandLanguageHolder {
            val itemView = LayoutInflater.from(mContext).inflate(R.layout.spinner_shorthand_language, parent, false)
            return ShorthandLanguageHolder(itemView)
        }

        override fun onBindViewHolder(holder: ShorthandLanguageHolder, position: Int) {
            val item = list[position]
            // Each view may be absent from the row layout, and a null view skips only its own part
            // of the binding.
            if (holder.textView != null) {
                holder.textView!!.text = item.text
            }
            if (holder.imageView != null) {
                // GONE removes the image from the layout entirely instead of leaving blank space
                // for it.
                if (item.isSelected) {
                    holder.imageView!!.visibility = View.VISIBLE
                } else {
                    holder.imageView!!.visibility = View.GONE
                }
            }
            if (holder.container != null) {
                // The listener goes on the whole row container, so a tap anywhere on the row
                // counts, not just a tap on the text.
                holder.container!!.setOnClickListener { mListener.onItemClick(position) }
            }
        }

        override fun getItemCount(): Int {
            return list.size
        }

        /**
         * Looks up the three views once when the holder is created, so rebinding a recycled row
         * does no further searches.
         */
        class ShorthandLanguageHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


            val textView: TextView?
            val imageView: ImageView?
            val container: ConstraintLayout?


            init {
                textView = itemView.findViewById(R.id.tv_spinner_shorthand)
                imageView = itemView.findViewById(R.id.iv_spinner_shorthand)
                container = itemView.findViewById(R.id.language_select)
            }
        }
    }

    interface Marker
}
