/*
 * Shows a numbered list of records in a RecyclerView, with each row's action text, colour, icon
 * and click behaviour chosen by the record's transfer state. updateItems reduces the new records
 * to (id, state) pairs and diffs them against the pairs kept from the last update. It then
 * replaces both stored lists and dispatches the changes, so rows rebind only when DiffUtil reports
 * them. Binding reads records by position from items. The click callback reads the listener field
 * only when clicked, so the listener can be set before or after rows are bound.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.support.annotation.Keep
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.evrovan.teemo.translatepen.R

class OrderRecordListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Records shown by the list, indexed by adapter position.
     */
    private val items = ArrayList<RecordSnap>()
    /**
     * Snapshot of ids and states from the previous update, kept as the old side of the next diff.
     */
    private val diffItems = arrayListOf<DiffItem>()
    private var listener: OnCheckItemBtnClickListener? = null

    fun updateItems(newItems: List<RecordSnap>) {
        val diffItems = ArrayList<DiffItem>().apply {
            newItems.forEach {
                add(DiffItem(it.recordId, it.transferState))
            }
        }
        // Must run before this.diffItems is overwritten, since the old snapshot is still needed
        // for comparison.
        val diffResult = DiffUtil.calculateDiff(MyDiffCallback(this.diffItems, diffItems))
        this.diffItems.clear()
        this.diffItems.addAll(diffItems)

        // Items are replaced before dispatch because the dispatched updates trigger rebinding,
        // which reads items.
        this.items.clear()
        this.items.addAll(newItems)
        diffResult.dispatchUpdatesTo(this)
    }

    fun setOnCheckItemBtnClickListener(listener: OnCheckItemBtnClickListener) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.listitem_order_detail, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MyViewHolder).bindViewHolder(position)
    }

    fun MyViewHolder.bindViewHolder(position: Int) {
        val recordData = items[position]
        // Numbering comes from the position, so position 0 with title "Intro" shows "1.Intro".
        titleView.text = "${position + 1}.${recordData.title}"
        when (recordData.transferState) {
            "RTS_TRANSFER_FAILED" -> {
                iconView.visibility = View.GONE
                actionView.setTextColor(0xFFFF3B30.toInt())
                actionView.text = actionView.context.getString(R.string.trans_fail)
                // Holders are recycled, so clearing the listener keeps a callback from an earlier
                // finished record off this row.
                actionView.setOnClickListener(null)
            }

            "RTS_TRANSFER_FINISHED" -> {
                iconView.visibility = View.VISIBLE
                actionView.setTextColor(0xFF908F9D.toInt())
                actionView.text = actionView.context.getString(R.string.check_result)
                actionView.setOnClickListener { listener?.onCheckItemBtnClick(recordData.recordId) }
            }
            else -> {
                iconView.visibility = View.GONE
                actionView.setTextColor(0xFF908F9D.toInt())
                actionView.text = "--"
                actionView.setOnClickListener(null)
            }
        }
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The '!!' throws if the inflated layout lacks this id.
         */
        val titleView: TextView = itemView.findViewById<TextView>(R.id.audio_title)!!
        val actionView: TextView = itemView.findViewById<TextView>(R.id.audio_action)!!
        val iconView: ImageView = itemView.findViewById<ImageView>(R.id.action_icon)!!
    }

    @Keep
    data class DiffItem(
            val id: String,
            val transferState: String
    )

    class MyDiffCallback(
            private val oldItems: List<DiffItem>,
            private val newItems: List<DiffItem>
    ) : DiffUtil.Callback() {
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // Rows are matched by record id.
            return this.oldItems[oldItemPosition].id == this.newItems[newItemPosition].id
        }

        override fun getOldListSize(): Int {
            return this.oldItems.size
        }

        override fun getNewListSize(): Int {
            return this.newItems.size
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            // A matched row counts as changed only when its transfer state differs, because
            // DiffItem holds no other fields.
            return this.oldItems[oldItemPosition].transferState == this.newItems[newItemPosition].transferState
        }
    }

    interface OnCheckItemBtnClickListener {
        fun onCheckItemBtnClick(reocrdId: String)
    }
}
