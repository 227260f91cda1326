/*
 * Shows purchasable transfer-card products as RecyclerView cards with hours, current price,
 * struck-through original price, a discount figure and a per-minute price. onCreateViewHolder
 * inflates the card layout into MyHolder, and onBindViewHolder fills it from products[position].
 * All cards share one selectedPosition, which starts at 0. Tapping a card's radio button stores
 * that card's position and rebinds every card, so only the selected one is checked and
 * highlighted.
 */
package com.evrovan.teemo.translatepen.business.interests.adapter

import android.content.Context
import android.graphics.Paint
import android.support.v7.widget.RecyclerView
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.business.pay.PayErrorMessages
import com.evrovan.teemo.translatepen.business.pay.Product

import java.util.ArrayList
import java.util.Formatter

open class PurchaseTransCardAdapter(private val context : Context, private val products : ArrayList<Product>) : RecyclerView.Adapter<RecyclerView.ViewHolder> () {

    /**
     * Index of the checked card; 0 means the first product is selected before any tap.
     */
    private var selectedPosition : Int = 0
    private val inflater : LayoutInflater = LayoutInflater.from(context)

    companion object

    fun setSelectedPosition(selectedPosition : Int) {
        this.selectedPosition = selectedPosition
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MyHolder) {
            // Each product must have a transfer card with a duration, or !! throws
            // NullPointerException. The result is treated as seconds, so 7200 gives a title of 2
            // hours.
            val duration = PayErrorMessages.parseSeconds(products[position].transferCard?.transferDuration!!)
            holder.tvCardTitle.text = context.resources.getString(R.string.purchase_trans_card_title, duration / (60 * 60))

            // The yen sign at index 0 gets the 12 dimen size, and the rest of the price gets the
            // 17 dimen size.
            val tvRMB = SpannableString("¥"+ products[position].price.toString())
            tvRMB.setSpan(AbsoluteSizeSpan(context.resources.getDimension(R.dimen.duration_card_rmb_size_12).toInt()), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            tvRMB.setSpan(AbsoluteSizeSpan(context.resources.getDimension(R.dimen.item_text_size_17).toInt()), 1, tvRMB.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            holder.tvCardPriceNow.text = tvRMB

            holder.tvCardPriceOrigin.paint.isAntiAlias = true
            // The strike-through flag is OR-ed into the view's own Paint, so it stays on the
            // recycled view, and every bind sets it again.
            holder.tvCardPriceOrigin.paint.flags = holder.tvCardPriceOrigin.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
            holder.tvCardPriceOrigin.text = context.resources.getString(R.string.trans_card_origin_price, products[position].oriPrice)

            // Percent of the original price being paid, truncated by toInt: 17.1 against 20.0
            // gives 85.5, kept as "85".
            var discount = (products[position].price / products[position].oriPrice * 100).toInt().toString()
            // a trailing zero is dropped, e.g. 80 becomes 8
            if (discount != "0" && discount.last() == '0') {
                discount = discount.substring(0, discount.length - 1)
            }
            holder.tvDiscount.text = context.resources.getString(R.string.trans_card_discount, discount)

            // Price per minute, taking the duration as seconds: 30.0 for 36000 seconds gives 30.0
            // / 36000 * 60 = 0.05, printed with two decimals.
            val unitPrice = products[position].price / duration * 60
            holder.tvUnitPrice.text = context.resources.getString(R.string.transcard_unit_price, Formatter().format("%.2f", unitPrice).toString())

            // The position is captured at bind time, and notifyDataSetChanged rebinds all cards so
            // the previously selected card is unchecked.
            holder.radioVip.setOnClickListener (object : View.OnClickListener {
                override fun onClick(view: View?) {
                    setSelectedPosition(position)
                    this@PurchaseTransCardAdapter.notifyDataSetChanged()
                }
            })
            // Both branches set the radio state and the background, because a recycled view keeps
            // whatever its last bind gave it.
            if (selectedPosition == position) {
                holder.radioVip.isChecked = true
                holder.itemView.background = (context.getDrawable(R.drawable.bg_vip_title_selected))
            } else {
                holder.radioVip.isChecked = false
                holder.itemView.background = (context.getDrawable(R.drawable.bg_vip_title_normal))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_purchase_trans_card, parent, false)
        return MyHolder(view)
    }

    override fun getItemCount(): Int {
        // Gives the same result as products.size; an empty list shows no cards.
        if (products.isEmpty()) {
            return 0
        }
        return products.size
    }

    /**
     * Looks up the card's views once per holder, so later binds reuse them.
     */
    class MyHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val radioVip : RadioButton = itemView.findViewById(R.id.radio_vip)
        val tvCardTitle : TextView = itemView.findViewById(R.id.tv_card_title)
        val tvCardPriceNow : TextView = itemView.findViewById(R.id.tv_card_price_now)
        val tvCardPriceOrigin : TextView = itemView.findViewById(R.id.tv_card_price_origin)
        val tvUnitPrice : TextView = itemView.findViewById(R.id.tv_unit_price)
        val tvDiscount : TextView = itemView.findViewById(R.id.tv_discount)
    }
}
