/*
 * Binds each DeviceSelectItem to a grid cell, showing its drawable and its string resource. A tap
 * on the cell is reported by passing the item's tag to the StringCallback, which is
 * DeviceSelectActivity in this program. The list is kept by reference, not copied.
 */
package com.evrovan.teemo.translatepen.business.home.view

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.evrovan.teemo.translatepen.R
import java.util.ArrayList

class DeviceSelectAdapter(
        private val mContext: Context,
        private val mList: ArrayList<DeviceSelectItem>,
        private val mListener: StringCallback
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_device_select, parent, false)
        return DeviceSelectHolder(view)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // onCreateViewHolder only ever returns DeviceSelectHolder, so this check passes for every
        // holder this adapter creates.
        if (holder is DeviceSelectHolder) {
            val item = mList[position]
            holder.icon.setImageResource(item.img)
            holder.title.text = mContext.resources.getString(item.name)
            // A new listener is set on each bind and captures this position's item. A recycled
            // cell therefore reports its current tag, not the tag of an earlier item.
            holder.itemLayout.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    mListener.onResult(item.tag)
                }
            })
        }
    }

    inner class DeviceSelectHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon = view.findViewById<ImageView>(R.id.iv_deviceselect)
        val title = view.findViewById<TextView>(R.id.tv_deviceselect)
        val itemLayout = view.findViewById<ConstraintLayout>(R.id.item_device_select)
    }
}
