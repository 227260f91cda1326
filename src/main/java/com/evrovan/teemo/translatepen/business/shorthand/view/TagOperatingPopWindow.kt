/*
 * Shows a small non-focusable popup of label and outline actions above an anchor view and forwards
 * each tap to a LabelListener. The constructor inflates and measures the layout once, so showAt
 * can place the window by its measured size. It also picks the visible buttons from
 * outlineDeletable, canAddTag and whether labels is empty. Every button handler calls the listener
 * first and then dismisses the window.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view

import android.content.Context
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.selectabletextview.TextLayoutUtils
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.bean.Label

class TagOperatingPopWindow(private val context:Context, private val position:Int, private val label:Label?,
                       private val labels: ArrayList<Label>, private val listener: LabelListener,
                       private val outlineDeletable:Boolean, private val canAddTag:Boolean) {
    /**
     * Reused buffer for the anchor's window coordinates, which getLocationInWindow fills in
     * showAt.
     */
    private val location = IntArray(2)
    private var popupWidth:Int = 0
    private var popupHeight:Int = 0
    private val popupWindow: PopupWindow
    init {
        val popupView = LayoutInflater.from(context).inflate(R.layout.layout_outline_operate_windows, null)
        // Measured with unspecified specs so the popup's natural size is known before showing,
        // which showAt needs to place it above the anchor.
        popupView.measure(View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED))
        popupWidth = popupView.measuredWidth
        popupHeight = popupView.measuredHeight

        // Create an instance of the popup window
        popupWindow = PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false)
        popupWindow.isClippingEnabled = false
        popupWindow.isOutsideTouchable = true

        val text_delete_outline_tag = popupView.findViewById<View>(R.id.tv_delete_outline_tag)
        val text_add_tag = popupView.findViewById<View>(R.id.tv_add_tag)
        val text_delete_outline = popupView.findViewById<View>(R.id.tv_delete_outline)


        // 根据outlineDeletable决定显示删除大纲还是删除标签
        if (outlineDeletable) {
            text_delete_outline.show()
            text_delete_outline_tag.hide()
        }else {
            text_delete_outline.hide()
            text_delete_outline_tag.show()
        }
        if (labels.isNotEmpty() && canAddTag) {
            text_add_tag.hide()
        }else {
            text_add_tag.show()
        }

        text_delete_outline_tag.setOnClickListener {
            // Works on a copy, so the caller's labels list is left unchanged; remove matches by
            // equals.
            val temp = ArrayList<Label>(labels)
            // Position 0 reports through onTextLabelsChanged, and any other position through
            // onLabelAction together with the position.
            if (position == 0) {
                listener.onTextLabelsChanged(label?.name, temp.apply{remove(label)})
            }else {
                listener.onLabelAction(position, label?.name, temp.apply{remove(label)})
            }

            dismiss()
        }
        text_add_tag.setOnClickListener {
            listener.onLabelsChanged(position, labels)
            dismiss()
        }
        text_delete_outline.setOnClickListener {
            listener.onPositionClicked(position)
            dismiss() }

    }

    fun showAt(anchorView: View) {
        anchorView.getLocationInWindow(location)
        var x = location[0]
        // Places the popup 16 px above the anchor's top: anchor top 300 with popup height 120
        // gives y 164. A negative result becomes 16.
        var y = location[1] - popupHeight - 16

        if (x <= 0) {
            x = 16
        }
        if (y < 0) {
            y = 16
        }
        // Pulls the popup left so it ends 16 px before the screen edge: with screen width 1080 and
        // popup width 400, x 800 becomes 664.
        if (x + popupWidth  > TextLayoutUtils.getScreenWidth(context)) {
            x = TextLayoutUtils.getScreenWidth(context) - popupWidth - 16
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.elevation = 8f
        }
        logDebug(this, "TagOperatingPopWindow ${location[0]} - ${location[1]} - $x - $y")
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y)
    }

    fun dismiss() {
        popupWindow.dismiss()
    }
}
