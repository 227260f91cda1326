/*
 * Shows transfer-card products as RecyclerView cards with hours, a sized current price and a
 * struck-through original price, and tracks which card is selected. onCreateViewHolder inflates
 * the card layout into MyHolder. onBindViewHolder fills the card, applies itemWidth and draws the
 * checked or unchecked look through MyHolder.updateCheckedState. A tap on an unselected card's
 * radio button first tells the OnItemClickedListener the new and old positions, then stores the
 * new one. The adapter does not rebind itself, so the look changes only when the cards are bound
 * again.
 */
package com.evrovan.teemo.translatepen.business.interests.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.StrikethroughSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView

import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.business.pay.PayErrorMessages
import com.evrovan.teemo.translatepen.business.pay.Product

open class TransCardAdapter(private val context : Context, private val products : List<Product>) : RecyclerView.Adapter<RecyclerView.ViewHolder> () {
    /**
     * Starts at 0, so the first card is checked before any tap. Changing it through
     * setSelectedPosition does not rebind the cards.
     */
    private var selectedPosition : Int = 0
    /**
     * Optional; while it is null, taps still change selectedPosition but nothing is notified.
     */
    private var listener : OnItemClickedListener? = null
    private val inflater : LayoutInflater = LayoutInflater.from(context)
    /**
     * Each bound card is given this width in pixels; until one is set, a card wraps its content.
     */
    var itemWidth : Int = ViewGroup.LayoutParams.WRAP_CONTENT

    companion object

    fun getSelectedPosition() : Int {
        return selectedPosition
    }

    fun setSelectedPosition(selectedPosition : Int) {
        this.selectedPosition = selectedPosition
    }

    /**
     * Receives the tapped position and the position that was selected before the tap.
     */
    interface OnItemClickedListener {
        fun onItemClicked(position: Int, selected: Int)
    }

    fun setOnItemClickedListener(listener: OnItemClickedListener) {
        this.listener = listener
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MyHolder) {
            // Set on every bind, so a width changed after the holders were created still reaches a
            // card when it is bound again.
            holder.itemView.layoutParams.width = itemWidth
            // Each product must have a transfer card with a duration, or !! throws
            // NullPointerException. The duration is treated as seconds, so 36000 gives a 10-hour
            // title.
            val duration = PayErrorMessages.parseSeconds(products[position].transferCard?.transferDuration!!)
            val hours = duration / (60 * 60)
            holder.tvCardTitle.text = context.resources.getString(R.string.trans_card_title, hours)

            // trimPrice turns 12.0 into "¥12". The yen sign at index 0 gets the 12 dimen size, and
            // the digits get the 17 dimen size.
            val tvRMB = SpannableString("¥"+ trimPrice(products[position].price.toString()))
            tvRMB.setSpan(AbsoluteSizeSpan(context.resources.getDimension(R.dimen.duration_card_rmb_size_12).toInt()), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            tvRMB.setSpan(AbsoluteSizeSpan(context.resources.getDimension(R.dimen.item_text_size_17).toInt()), 1, tvRMB.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            holder.tvCardPriceNow.text = tvRMB

            val originPrice = trimPrice(products[position].oriPrice.toString())
            // Spans use fixed indices on the formatted resource string: characters 0 to 2 at size
            // 12, character 3 at size 10 and the rest at size 12, with strike-through over all of
            // it. The string must be at least 4 characters long, or setSpan throws.
            val tvRMBOrigin = SpannableString(context.resources.getString(R.string.trans_card_origin_price, originPrice))
            tvRMBOrigin.setSpan(StrikethroughSpan(), 0, tvRMBOrigin.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            tvRMBOrigin.setSpan(AbsoluteSizeSpan(context.resources.getDimension(R.dimen.duration_card_rmb_size_12).toInt()), 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            tvRMBOrigin.setSpan(AbsoluteSizeSpan(context.resources.getDimension(R.dimen.duration_card_rmb_size_10).toInt()), 3, 4, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            tvRMBOrigin.setSpan(AbsoluteSizeSpan(context.resources.getDimension(R.dimen.duration_card_rmb_size_12).toInt()), 4, tvRMBOrigin.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            holder.tvCardPriceOrigin.text = tvRMBOrigin


            holder.radioVip.setOnClickListener (object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Tapping the card that is already selected does nothing. The listener runs
                    // before selectedPosition changes, so getSelectedPosition called inside it
                    // still returns the old value.
                    if (position != selectedPosition) {
                        listener?.onItemClicked(position, selectedPosition)
                        setSelectedPosition(position)
                    }
                }
            })
            // Recycled holders keep their previous look, so both states are applied explicitly.
            if (selectedPosition == position) {
                holder.updateCheckedState(true)
            } else {
                holder.updateCheckedState(false)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_trans_card, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        // Gives the same result as products.size; an empty list shows no cards.
        if (products.isEmpty()) {
            return 0
        }
        return products.size
    }

    // shortens a price string ending in '0', e.g. "12.0" becomes "12"
    private fun trimPrice(oriPrice: String) : String {
        var price = oriPrice

        // "12.50" drops one character to "12.5", and "12.00" drops three to "12". A string that
        // does not end in '0' is returned unchanged, and an empty string makes last() throw.
        if (price.last() == '0') {

            if (price[price.length - 2] == '0') {
                price = price.substring(0, price.length - 3)
            } else if (price[price.length - 2] == '.') {
                price = price.substring(0, price.length - 2)
            } else {
                price = price.substring(0, price.length - 1)
            }
        }
        return price
    }


    /**
     * Looks up the card's views once per holder, so later binds reuse them.
     */
    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val radioVip : RadioButton = itemView.findViewById(R.id.radio_vip)
        val tvCardTitle : TextView = itemView.findViewById(R.id.tv_card_title)
        val tvCardPriceNow : TextView = itemView.findViewById(R.id.tv_card_price_now)
        val tvCardPriceOrigin : TextView = itemView.findViewById(R.id.tv_card_price_origin)
        val imageCardChecked : ImageView = itemView.findViewById(R.id.image_card_checked)

        /**
         * Switches the title, both prices, the radio button and the check image between the
         * selected and unselected colors and backgrounds. The check image becomes INVISIBLE rather
         * than GONE, so the layout keeps its space.
         */
        fun updateCheckedState(isChecked: Boolean) {
            if (isChecked) {
                radioVip.isChecked = true
                tvCardTitle.setTextColor(itemView.resources.getColor(R.color._8B5655))
                tvCardTitle.background = itemView.resources.getDrawable(R.drawable.bg_vip_title_selected)
                tvCardPriceNow.setTextColor(itemView.resources.getColor(R.color._8B5655))
                tvCardPriceOrigin.setTextColor(itemView.resources.getColor(R.color._8B5655))
                imageCardChecked.visibility = View.VISIBLE
            } else {
                radioVip.isChecked = false
                tvCardTitle.setTextColor(itemView.resources.getColor(R.color.black))
                tvCardTitle.background = itemView.resources.getDrawable(R.drawable.bg_vip_title_normal)
                tvCardPriceNow.setTextColor(itemView.resources.getColor(R.color.black))
                tvCardPriceOrigin.setTextColor(itemView.resources.getColor(R.color._99000000))
                imageCardChecked.visibility = View.INVISIBLE
            }
        }
    }
}
