/*
 * Shows payment channels as single-choice rows, each with an icon, a name and a check icon whose
 * selected state marks the chosen row. setItems replaces the list and the selected index together.
 * Row clicks move the selection, and getSelectedItem reads the channel at that index.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.evrovan.teemo.translatepen.R

class PayToolListAdapter() : RecyclerView.Adapter<PayToolListAdapter.MyViewHolder>() {

    private val items: ArrayList<PayChannel> = ArrayList()
    private var selectedPos: Int = 0

    /**
     * The caller must pass an index inside newItems. getSelectedItem indexes the list directly,
     * with no bounds check.
     */
    fun setItems(newItems: List<PayChannel>, selected:Int) {
        this.items.clear()
        this.items.addAll(newItems)
        selectedPos = selected
        notifyDataSetChanged()
    }

    fun getSelectedItem(): PayChannel {
        return items[selectedPos]
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.listitem_paytool, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, pos: Int) {
        val payTool = this.items[pos]
        holder.iconView.setImageResource(payTool.iconRes)
        holder.nameView.setText(payTool.name)
        // Exactly one row shows as checked: the one whose position equals selectedPos.
        holder.checkableIconView.isSelected = (pos == selectedPos)
        holder.itemView.setOnClickListener {
            selectedPos = pos
            // Rebinding every row is what clears the check from the row that was selected before.
            notifyDataSetChanged()
        }
    }

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.pay_tool_name)
        val iconView: ImageView = itemView.findViewById(R.id.pay_tool_icon)
        val checkableIconView: ImageView = itemView.findViewById(R.id.checkable_icon)
    }
}
