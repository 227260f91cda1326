/*
 * Lists duration cards and lets the user tick several up to a total length. replaceItems and each
 * click derive shared state (the first ticked card, and whether the ticked seconds reach limit),
 * then rebind rows. updateCardState uses that state to enable or disable each unticked row and
 * stores the result in the row tag, which the click handler checks before toggling. Selection is
 * kept on the DurationCard objects themselves.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R

class ChosenCardListAdapter(val limit: Long)
    : RecyclerView.Adapter<ChosenCardListAdapter.MyViewHolder>() {

    private val items = arrayListOf<DurationCard>()
    /**
     * First ticked card in list order, against which unticked cards are checked for compatibility;
     * null when none is ticked.
     */
    private var selectedCard: DurationCard? = null
    private var listener: OnItemSelectedListener? = null
    /**
     * True once the ticked durationInSec sum is at least limit, e.g. limit 3600 with two ticked
     * 1800 s cards gives 3600 >= 3600.
     */
    private var limitReached = false

    interface OnItemSelectedListener {
        fun onItemSelected(position: Int)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) = bindItem(holder, position)

    override fun onCreateViewHolder(group: ViewGroup, i: Int): MyViewHolder = createHolder(group, i)

    //用于更新新的数据
    fun replaceItems(newItems: List<DurationCard>) {
        items.clear()
        items.addAll(newItems)
        // Derived state is rebuilt from the incoming flags before notifying, so every row binds
        // against the new list.
        val selectedAmount = items.filter { it.selected }.map { it.durationInSec }.sum()
        limitReached = selectedAmount >= limit
        selectedCard = items.find { it.selected }
        notifyDataSetChanged()
    }

    /**
     * Copies the list but not the cards, so toggles made later still show on the returned
     * instances.
     */
    fun getItemsCopy(): ArrayList<DurationCard> = ArrayList(items)

    //用于将新状态通知给上一层
    fun setOnItemSelectedChangedListener(listener: OnItemSelectedListener) {
        this.listener = listener
    }

    fun createHolder(parent: ViewGroup, type: Int): MyViewHolder {
        return MyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.listitem_choose_duration_card, parent, false))
    }

    override fun getItemCount(): Int = items.size

    fun bindItem(holder: MyViewHolder, position: Int) {
        val item = items[position]
        holder.cardDescText.text = item.desc
        holder.validDateText.text = String.format(holder.itemView.resources.getString(R.string.trans_rights_progress_format),
                PayErrorMessages.formatDate(item.expiredDate))
        setChildrenSelected(holder.itemView as ViewGroup, item.selected)
        // Free cards use the today_left_format string, others left_format.
        val formatStr = (holder.itemView as ViewGroup).resources.run {
            if (item.isFreeCard) this.getString(R.string.today_left_format)
            else this.getString(R.string.left_format)
        }
        holder.leftDurationText.text = String.format(formatStr, PayErrorMessages.formatDuration(item.durationInSec))
        // The row tag, set by updateCardState at the end of this bind, decides between toggling
        // and the toast.
        holder.itemView.setOnClickListener {it->
            if (it.tag == true) {
                item.selected = !item.selected
                // The listener gets the position captured at bind time, before the derived state
                // is refreshed.
                listener?.onItemSelected(position)
                val selectedAmount = items.filter { item -> item.selected }.map { item -> item.durationInSec }.sum()
                limitReached = selectedAmount >= limit
                selectedCard = items.find { item -> item.selected }
                // All rows are rebound because ticking one card can change whether any other is
                // allowed.
                notifyItemRangeChanged(0, itemCount)
            } else Toast.makeText(App.getApplication()!!, R.string.please_uncheck_selected, Toast.LENGTH_SHORT).show()
        }
        updateCardState(item, holder)
    }

    //未选中的卡：与已选卡类型不一致或已选够时长时不可选
    private fun updateCardState(item: DurationCard, holder: MyViewHolder) {
        // Ticked rows stay enabled so they can always be unticked.
        if (item.selected) {
            setChildrenEnabled(holder.itemView as ViewGroup, true)
            holder.warningIcon.visibility = View.GONE
            holder.warningText.visibility = View.GONE
        } else {
            selectedCard?.apply {
                // Compatible means equal canBoost and speed with neither card free, so a free card
                // never combines with another.
                if (canBoost == item.canBoost && speed == item.speed && !isFreeCard && !item.isFreeCard) {
                    // A compatible card is still blocked once the limit is reached.
                    if (limitReached) {
                        setChildrenEnabled(holder.itemView as ViewGroup, false)
                        holder.warningIcon.visibility = View.VISIBLE
                        holder.warningText.visibility = View.VISIBLE
                        holder.warningText.text = (holder.itemView as ViewGroup).resources.getString(R.string.choose_enough)
                    } else {
                        setChildrenEnabled(holder.itemView as ViewGroup, true)
                        holder.warningIcon.visibility = View.GONE
                        holder.warningText.visibility = View.GONE
                    }
                } else {
                    setChildrenEnabled(holder.itemView as ViewGroup, false)
                    holder.warningIcon.visibility = View.VISIBLE
                    holder.warningText.visibility = View.VISIBLE
                    holder.warningText.text = (holder.itemView as ViewGroup).resources.getString(R.string.cannot_choose_both)
                }
            } ?: {
                if (limitReached) {
                    setChildrenEnabled(holder.itemView as ViewGroup, false)
                    holder.warningIcon.visibility = View.VISIBLE
                    holder.warningText.visibility = View.VISIBLE
                    holder.warningText.text = (holder.itemView as ViewGroup).resources.getString(R.string.choose_enough)
                } else {
                    setChildrenEnabled(holder.itemView as ViewGroup, true)
                    holder.warningIcon.visibility = View.GONE
                    holder.warningText.visibility = View.GONE
                }
            }.invoke()
        }
    }

    //tag 记录该项是否可点选，供点击事件判断
    private fun setChildrenEnabled(parent: ViewGroup, enable: Boolean) {
        // The tag mirrors enable for the click handler; only children are disabled, so the row
        // itself still takes clicks and can show the toast.
        parent.tag = enable
        (0 until parent.childCount).forEach { i ->
            val child = parent.getChildAt(i)
            child.isEnabled = enable
        }
    }

    private fun setChildrenSelected(parent: ViewGroup, selected: Boolean) {
        (0 until parent.childCount).forEach { i ->
            val child = parent.getChildAt(i)
            child.isSelected = selected
        }
    }

    /**
     * Finds the row's views once per holder so bindItem only sets text, visibility and state.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val validDateText: TextView = itemView.findViewById<TextView>(R.id.valid_date_text)!!
        val cardDescText: TextView = itemView.findViewById<TextView>(R.id.card_desc_text)!!
        val leftDurationText: TextView = itemView.findViewById<TextView>(R.id.left_duration)!!
        val warningIcon: View = itemView.findViewById<View>(R.id.warning_icon)
        val warningText: TextView = itemView.findViewById(R.id.warning_text)
    }
}
