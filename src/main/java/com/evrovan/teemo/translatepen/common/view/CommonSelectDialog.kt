/*
 * Builds a full-width selection dialog anchored to the bottom of the screen from a list of
 * strings, in one of two looks chosen by Style. The constructor inflates the content view once and
 * adds one row per list entry, marking the row whose text equals selectedItem. Tapping a row calls
 * click with that row's text only when it differs from selectedItem, then dismisses the dialog,
 * while the cancel button only dismisses.
 */
package com.evrovan.teemo.translatepen.common.view

import android.app.Dialog
import android.content.Context
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.translatepen.R

/**
 * When list is null the dialog shows no rows. selectedItem is matched by string equality, so every
 * duplicate entry equal to it is marked as selected.
 */
class CommonSelectDialog(context: Context, private val title: String, selectedItem: String, list: List<String>?, private val style: Style, click: (String) -> Unit) : Dialog(context, R.style.CommonDialog) {

    enum class Style {
        HOOK, CIRCLE
    }

    init {
        setContentView(buildContentView(title, selectedItem, list, style, click))
        // Setting these attributes after setContentView makes the dialog span the screen width,
        // size itself to its content and sit at the bottom edge.
        window.attributes = window.attributes.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            gravity = Gravity.BOTTOM
        }
    }

    private fun buildContentView(title: String, selectedItem: String, list: List<String>?, style: Style, click: (String) -> Unit): View {
        val contentView = if (style == Style.HOOK) LayoutInflater.from(context).inflate(R.layout.dialog_select_hook, null) else LayoutInflater.from(context).inflate(R.layout.dialog_selecte_circle, null)
        // HOOK writes the title into its title view, while CIRCLE passes that view to hide, so the
        // title argument is never displayed in CIRCLE style.
        val itemLayout = if (style == Style.HOOK) {
            contentView.findViewById<TextView>(R.id.tv_select_title).text = title
            R.layout.item_select_hook
        } else {
            hide(contentView.findViewById<TextView>(R.id.tv_select_title))
            R.layout.item_select_circle
        }
        list?.apply {
            forEach {
                val itemContent = LayoutInflater.from(context).inflate(itemLayout, null)
                // HOOK marks the selected row by showing its check image and using the _ff7b11
                // text color, with black for the others. CIRCLE instead swaps the row image
                // between the selected and unselected circle drawables.
                if (style == Style.HOOK) {
                    if (it == selectedItem) {
                        show(itemContent.findViewById<ImageView>(R.id.iv_selected))
                    } else {
                        hide(itemContent.findViewById<ImageView>(R.id.iv_selected))
                    }
                    itemContent.findViewById<TextView>(R.id.tv_content).setTextColor(ContextCompat.getColor(context, if (it == selectedItem) R.color._ff7b11 else R.color.black))
                } else {
                    itemContent.findViewById<ImageView>(R.id.iv_selected).setImageResource(if (it == selectedItem) R.drawable.ic_circle_selected else R.drawable.ic_circle_unselected)
                }
                itemContent.findViewById<TextView>(R.id.tv_content).text = it
                // Each row gets its own listener that captures that row's item text.
                itemContent.findViewById<ConstraintLayout>(R.id.cl_root_viewer).setOnClickListener(ItemClickListener(it, this@CommonSelectDialog, itemLayout, style, selectedItem, click, contentView))
                contentView.findViewById<LinearLayout>(R.id.ll_select_content).addView(itemContent)
            }
        }
        contentView.findViewById<TextView>(R.id.tv_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })
        return contentView
    }

    private class ItemClickListener(private val item: String, private val dialog: CommonSelectDialog, private val itemLayout: Int, private val style: Style, private val selectedItem: String,
                                    private val click: (String) -> Unit, private val view: View) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Picking the item that is already selected skips the callback, but the dialog still
            // closes.
            if (item != selectedItem) {
                click.invoke(item)
            }
            dialog.dismiss()
        }
    }
}
