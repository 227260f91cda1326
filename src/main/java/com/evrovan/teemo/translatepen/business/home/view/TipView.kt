/*
 * A banner that holds a stack of tips and displays only the top one. Tips are identified by their
 * type alone, so each type appears at most once. pushTip removes any older entry of the same type.
 * It then rebuilds the top so that a type-16 tip sits highest and a type-1 tip with text sits just
 * below it. updateView fills the text, close icon and click handler for whichever tip ends up on
 * top. hideTip and the close icon pop the top tip and redisplay the next one through pushTip.
 */
package com.evrovan.teemo.translatepen.business.home.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.evrovan.teemo.log.util.fromHtml
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.hardware.HardwareFacade
import com.evrovan.teemo.translatepen.util.TimeUtils
import java.util.ArrayDeque

class TipView(context: Context, attrs: AttributeSet?, defStyerAttr:Int): LinearLayout(context,attrs, defStyerAttr){

    companion object

    /**
     * Only type takes part in equality, so contains and != in pushTip match any tip of the same
     * type whatever its text.
     */
    class Tip(val type:Int, var text:String) {

        /**
         * Evaluates to 32 * type, consistent with equals comparing only type.
         */
        override fun hashCode(): Int {
            var result = type
            result = 31 * result + type
            return result
        }

        override fun equals(other: Any?): Boolean {
            return if (other is Tip) {
                type == other.type
            } else {
                super.equals(other)
            }
        }
    }

    interface OnTipClickListener {
        fun onClick(type:Int)
    }

    constructor(context: Context):this(context,null)

    constructor(context: Context,attrs: AttributeSet?):this(context, attrs,0)

    init {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_tr_tip, this, true)
        // The icon's tag holds the type set by updateView, so the close listener is told which tip
        // is dismissed before hideTip removes it.
        findViewById<ImageView>(R.id.iv_tip_close).setOnClickListener {view->
            onCloseClickListener?.onClick(findViewById<ImageView>(R.id.iv_tip_close).tag as Int)
            val type = findViewById<ImageView>(R.id.iv_tip_close).tag as Int
            logDebug("close tip = $type")
            hideTip(type)
        }
    }

    private var onClickListener:OnTipClickListener? = null
    private var onCloseClickListener:OnTipClickListener? = null

    fun setOnViewClickListener(listener: OnTipClickListener) {
        onClickListener = listener
    }

    fun setOnViewCloseClickListener(listener: OnTipClickListener) {
        onCloseClickListener = listener
    }

    fun showTip(type: Int, text: String = "") {
        pushTip(Tip(type, text))
    }

    /**
     * Does nothing unless the given type is on top; a tip buried lower in the stack stays.
     */
    fun hideTip(type: Int) {
        logDebug("hideTip == $type")
        if (!tipStack.isEmpty() && tipStack.peek().type == type) {
            tipStack.pop()
            this.hide()
            if (!tipStack.isEmpty()) {
                // Re-pushing the tip already on top pops it and places it again, which reorders
                // the top and calls updateView for it.
                pushTip(tipStack.peek())
            }
        }
    }

    fun clearTips() {
        while (!tipStack.isEmpty()){
            tipStack.pop()
        }
        this.hide()
    }

    /**
     * Types 16, 1, 2, 4 and 8 get their own setup; any other type leaves the previous content and
     * just shows the view.
     */
    private fun updateView(tip: Tip) {
        val type = tip.type
        val text = tip.text
        logDebug("showTip == $type")
        when (type) {
            16 -> {
                findViewById<TextView>(R.id.tv_tip).text = text
                findViewById<ImageView>(R.id.iv_tip_close).show()
                // The close icon only reports the types whose tag is set here (16, 4, 8); for 1
                // and 2 it is hidden.
                findViewById<ImageView>(R.id.iv_tip_close).tag=16
                // The click handler is bound only if onClickListener was set before this tip was
                // displayed.
                onClickListener?.let { listener ->
                    setOnClickListener { listener.onClick(16) }
                }
            }
            1 -> {
                // An empty text keeps whatever tv_tip showed before.
                if (text.isNotEmpty()) {
                    findViewById<TextView>(R.id.tv_tip).text = text
                }
                findViewById<ImageView>(R.id.iv_tip_close).hide()
                setOnClickListener(null)
            }
            2 -> {
                findViewById<TextView>(R.id.tv_tip).text = TimeUtils.getString(R.string.tipview_net_error)
                findViewById<ImageView>(R.id.iv_tip_close).hide()
                setOnClickListener(null)
            }
            4 -> {
                findViewById<TextView>(R.id.tv_tip).text = TimeUtils.getString(R.string.tipview_power_low, HardwareFacade.getPenProductName())
                findViewById<ImageView>(R.id.iv_tip_close).show()
                findViewById<ImageView>(R.id.iv_tip_close).tag=4
                setOnClickListener(null)
            }
            8 -> {
                // A pingback goes out each time this tip is displayed, and another on each click.
                APIManager.getInstance().sendPingback(Page.tr_home.name, Tag.show_OTA_upgrade_tip.name, Op.auto.name)
                findViewById<TextView>(R.id.tv_tip).text = TimeUtils.getString(R.string.tipview_update_html).fromHtml()
                findViewById<ImageView>(R.id.iv_tip_close).show()
                findViewById<ImageView>(R.id.iv_tip_close).tag=8
                onClickListener?.let{ listener ->
                    setOnClickListener {
                        APIManager.getInstance().sendPingback(Page.tr_home.name, Tag.click_OTA_upgrade_tip.name, Op.click.name)
                        listener.onClick(8)
                    }
                }
            }
            else->{

            }
        }
        this.show()
    }

    private val tipStack = ArrayDeque<Tip>()
    private val pendingStack = ArrayDeque<Tip>()
    /**
     * Example: stack [4], showTip(16,"x") pushes it to give [16,4] and displays 16. Then
     * showTip(2) takes 16 off, pushes 2 and puts 16 back: [16,2,4], so 16 is still shown.
     */
    private fun pushTip(tip:Tip) {
        var closeTip = Tip(16, "")
        var errorTip = Tip(1, "")
        // If the tip's type is already present, its old entry is removed so the new one can go
        // back in at the top.
        if(tipStack.contains(tip)){
            if(!(tipStack.peek()==tip)){
                if(tipStack.peek().type == 16){
                    closeTip = tipStack.pop()
                }
                // The stack cannot be empty here: the old entry of this type lies below the popped
                // type-16 tip. If the incoming tip is itself type 1, the stored error tip is
                // cleared so it is not pushed twice.
                if(tipStack.peek().type == 1){
                    errorTip = tipStack.pop()
                    if(tip.type == 1){
                        errorTip = Tip(1, "")
                    }
                }
                // Tips above the old entry are moved to pendingStack and then pushed back, which
                // keeps their order and leaves out only the old entry.
                while(!tipStack.isEmpty() && (tipStack.peek()!=tip)){
                    val popTip = tipStack.pop()
                    if(popTip.type==tip.type){
                        popTip.text = tip.text
                    }
                    pendingStack.push(popTip)
                }
                if(!tipStack.isEmpty()){
                    tipStack.pop()
                }
                while(!pendingStack.isEmpty()){
                    tipStack.push(pendingStack.pop())
                }
            }else{
                // Already on top: just drop it, and it is pushed again below.
                tipStack.pop()
            }
        }else{
            // A new type: type-16 and type-1 tips are lifted off the top so the new tip can go
            // beneath them.
            if(!tipStack.isEmpty() && tipStack.peek().type == 16){
                closeTip = tipStack.pop()
            }
            if(!tipStack.isEmpty() && tipStack.peek().type == 1){
                errorTip = tipStack.pop()
            }
        }
        // a type-16 tip always ends up on top of the stack
        val topTip = if(tip.type!=16){
            tipStack.push(tip)
            closeTip
        }else{
            tip
        }

        // The error tip goes back only if it carries text, so a type-1 tip with empty text is
        // dropped here.
        if(!TextUtils.isEmpty(errorTip.text)){//push更新过的errorTip
            tipStack.push(errorTip)
        }

        // closeTip defaults to empty text, so a type-16 entry is placed on top only when one
        // really existed or was passed in with text.
        if(!TextUtils.isEmpty(topTip.text)){
            tipStack.push(topTip)
        }

        // ArrayDeque.peek returns null on an empty stack, which hides the banner.
        val t = tipStack.peek()
        if (t == null) {
            this.hide()
            return
        }
        updateView(t)
    }

}
