/*
 * Shows each language code as a row with its display name. The row whose name equals current is
 * marked selected and shows a check icon. Clicks are passed to listener with the row's position.
 */
package com.evrovan.teemo.translatepen.business.language

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.manager.LanguageManager

class LanguageAdapter(private val context: Context,
                      private val data: ArrayList<String>, private val current: String,
                      private val listener: (Int) -> Unit) : RecyclerView.Adapter<MyViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val viewContext = parent.context
        val view = LayoutInflater.from(viewContext).inflate(R.layout.language_item, parent, false)
        return MyViewHolder(view)
    }

    /**
     * Selection and check visibility are set on every bind, because recycled holders would
     * otherwise keep a previous row's check.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.titleView.text = LanguageManager.getNameByCode(data[position])
        holder.itemView.setOnClickListener {
            listener(position)
        }
        holder.itemView.isSelected = holder.titleView.text.toString() == current
        holder.checkView.visibility = if (holder.itemView.isSelected)  View.VISIBLE else View.GONE
    }

    override fun getItemCount(): Int = data.size

}
