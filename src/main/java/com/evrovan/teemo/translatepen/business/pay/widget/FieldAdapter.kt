/*
 * Provides a RecyclerView adapter that lists Field names with one row highlighted. setFields
 * replaces the whole list and the selected index, then triggers a full rebind. A tap only reports
 * the Field through OnItemSelectListener and does not move the highlight itself; the caller has to
 * call setFields again to change it.
 */
package com.evrovan.teemo.translatepen.business.pay.widget

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.business.pay.Field

class FieldAdapter: RecyclerView.Adapter<FieldAdapter.FieldViewHolder>() {

    class FieldViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val nameView: TextView = view.findViewById(R.id.field_name)
        val dividerView: View = view.findViewById(R.id.divider)
    }

    interface OnItemSelectListener {
        fun onItemSelect(data: Field)
    }

    /**
     * This index is not range-checked; a value outside the list simply leaves every row
     * unhighlighted.
     */
    private var selectedPosition = 0

    private val fields: ArrayList<Field> = ArrayList()

    private var onItemSelectListener: OnItemSelectListener? = null

    fun setOnItemSelectListener(l: OnItemSelectListener) {
        onItemSelectListener = l
    }

    fun setFields(fields: List<Field>, selected: Int) {
        // Copies the items into the adapter's own list, so later changes to the caller's list are
        // not shown until the next setFields call.
        this.fields.clear()
        this.fields.addAll(fields)
        this.selectedPosition = selected
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FieldViewHolder = FieldViewHolder(
            LayoutInflater.from(parent.context)
                    .inflate(R.layout.listitem_field_select, parent, false)
    )

    override fun getItemCount(): Int = fields.size

    override fun onBindViewHolder(holder: FieldViewHolder, position: Int) {
        // The listener captures the position at bind time. This stays correct because setFields
        // always calls notifyDataSetChanged, which rebinds every row.
        holder.itemView?.setOnClickListener {
            onItemSelectListener?.onItemSelect(fields[position])
        }
        holder.nameView.apply {
            text = fields[position].name
            // The ARGB literals are larger than Int.MAX_VALUE, so they are Long values converted
            // with toInt. The selected row is orange and the others are opaque black.
            setTextColor(if (position == selectedPosition) {
                    0xffff7b11
                } else {
                    0xff000000
                }.toInt())
        }
        // Only the last row hides its divider; INVISIBLE keeps the divider's space, so all rows
        // keep the same height.
        holder.dividerView.visibility = if (position == fields.size - 1) {
            View.INVISIBLE
        } else {
            View.VISIBLE
        }
    }
}
