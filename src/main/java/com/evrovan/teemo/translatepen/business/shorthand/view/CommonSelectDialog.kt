/*
 * Shows a full-width dialog anchored to the bottom of the screen, listing string options in one of
 * two layout styles. The constructor builds the content view first and then sizes the window. A
 * tap on a row reports a newly chosen option to the callback and closes the dialog. HOOK style
 * shows the title and a tick on the selected row. CIRCLE style hides the title and shows filled or
 * empty circles, with dividers between rows.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view

import android.app.Dialog
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.translatepen.R

class CommonSelectDialog : Dialog {
    private val title: String
    private val style: Style

    /**
     * The title defaults to an empty string and the style to HOOK. A null list gives a dialog with
     * only the cancel action.
     */
    constructor(context: Context, title: String = "", selectedItem: String, list: List<String>?, style: Style = Style.HOOK, click: (String) -> Unit) : super(context, R.style.CommonDialog) {
        this.title = title
        this.style = style
        setContentView(createContentView(this.title, selectedItem, list, this.style, click))
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.gravity = Gravity.BOTTOM
        window.attributes = lp
    }

    enum class Style {
        HOOK, CIRCLE
    }


    private fun createContentView(title: String, selectedItem: String, list: List<String>?, style: Style, click: (String) -> Unit): View {
        val root = LayoutInflater.from(context).inflate(if (style == Style.HOOK) R.layout.dialog_select_hook else R.layout.dialog_selecte_circle, null)
        val itemLayout = if (style == Style.HOOK) {
            root.findViewById<TextView>(R.id.tv_select_title).text = title
            R.layout.item_select_hook
        } else {
            root.findViewById<TextView>(R.id.tv_select_title).hide()
            R.layout.item_select_circle
        }
        // Duplicate strings each get their own row, and every row equal to selectedItem is shown
        // as selected.
        list?.forEach { item ->
            val itemView = LayoutInflater.from(context).inflate(itemLayout, null)
            if (style == Style.HOOK) {
                if (item == selectedItem) {
                    itemView.findViewById<ImageView>(R.id.iv_selected).show()
                } else {
                    itemView.findViewById<ImageView>(R.id.iv_selected).hide()
                }
            } else {
                val ll = root.findViewById<LinearLayout>(R.id.ll_select_content)
                // Only the first row hides its divider, because the container stays empty until
                // that row is added at the end of the loop.
                if (ll.childCount == 0) {
                    itemView.findViewById<View>(R.id.v_divid).hide()
                }
                itemView.findViewById<ImageView>(R.id.iv_selected).setImageResource(if (item == selectedItem) R.drawable.ic_circle_selected else R.drawable.ic_circle_unselected)
            }
            itemView.findViewById<TextView>(R.id.tv_content).text = item
            itemView.findViewById<ConstraintLayout>(R.id.cl_root_viewer).setOnClickListener {
                // Tapping the option that is already selected skips the callback but still closes
                // the dialog.
                if (item != selectedItem)
                    click(item)
                dismiss()
            }
            root.findViewById<LinearLayout>(R.id.ll_select_content).addView(itemView)
        }
        root.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        return root
    }
}
