/*
 * A dialog for editing a text value with an optional location row, built through the nested
 * Builder. The Builder collects texts, flags and listeners. create inflates the layout, applies
 * them, wires each button to pass the dialog and the current text to its listener, and sets the
 * window width to 90% of the display width. The dialog itself only makes show a no-op when already
 * showing and hides the keyboard before dismissing. create needs an Activity context.
 */
package com.evrovan.teemo.translatepen.common.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.view.inputmethod.InputMethodManager
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.showSoftKeyboard
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.translatepen.R

class RecordInfoDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {

    override fun dismiss() {
        // Runs before super.dismiss, while the focused view still has a window token to hide the
        // keyboard from.
        hideSoftKeyboard()
        super.dismiss()
    }

    override fun show() {
        if (isShowing) {
            return
        }
        super.show()
    }

    /**
     * Acts only when the input method is active and a focused view has a window token; otherwise
     * nothing happens.
     */
    private fun hideSoftKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE)
        if (imm is InputMethodManager && imm.isActive) {
            val focus = currentFocus
            if (focus != null) {
                val token = focus.windowToken
                token?.let {
                    imm.hideSoftInputFromWindow(it, InputMethodManager.HIDE_NOT_ALWAYS)
                }
            }
        }
    }

    /**
     * No button here dismisses the dialog, so the listener receives the dialog and must close it
     * itself.
     */
    interface ConfirmListener {
        fun onClick(dialog: RecordInfoDialog, text: String)
    }

    /**
     * Empty strings mean "not set". A maxLength of 0 means no length filter.
     */
    class Builder(private val context: Context) {
        private var confirmListener: ConfirmListener? = null
        private var poiListener: ConfirmListener? = null
        private var positiveListener: ConfirmListener? = null
        private var negativeListener: ConfirmListener? = null
        private var maxLength: Int = 0
        /**
         * Chooses the bottom layout: true shows the single confirm button, false shows the
         * cancel/confirm pair.
         */
        private var hasConfirmListener = false
        private var inputText: String = ""
        private var title: String = ""
        private var positiveText: String = ""
        private var negativeText: String = ""
        private var poiText: String = ""
        private var cancelable = true
        private var poiSearchVisible = true
        /**
         * True places inputText in the field as editable text; false shows it as a hint, which the
         * confirm button submits until the user types.
         */
        private var inputAsText = true


        fun setEditTitle(edittitle: String): Builder {
            this.inputText = edittitle
            return this
        }

        /**
         * The maxLength is handed to LengthLimitFilter; 0 leaves the field unfiltered.
         */
        fun setEditTitleWithMaxLength(edittitle: String, maxLength: Int): Builder {
            this.inputText = edittitle
            this.maxLength = maxLength
            return this
        }

        fun setCancelable(cancelable: Boolean): Builder {
            this.cancelable = cancelable
            return this
        }

        fun setConfirmListener(listener: ConfirmListener): Builder {
            this.confirmListener = listener
            this.hasConfirmListener = true
            return this
        }

        /**
         * The flag shows or hides the whole location row, whichever listener is set.
         */
        fun setPoiListener(listener: ConfirmListener, poiSearchVisible: Boolean): Builder {
            this.poiListener = listener
            this.poiSearchVisible = poiSearchVisible
            return this
        }

        fun setNegativeButton(negativeButtonText: String, listener: ConfirmListener): Builder {
            this.negativeText = negativeButtonText
            this.negativeListener = listener
            return this
        }

        fun setPositiveButton(positiveButtonText: String, listener: ConfirmListener): Builder {
            this.positiveText = positiveButtonText
            this.positiveListener = listener
            return this
        }

        fun setPoiText(poiText: String): Builder {
            this.poiText = poiText
            return this
        }
        fun setInputAsHint():Builder{
             this.inputAsText = false
             return this
        }

        /**
         * Builds a new dialog on each call from the Builder's current values.
         */
        fun create(): RecordInfoDialog {
            // instantiate the dialog with the custom style
            val dialog = RecordInfoDialog(context, R.style.CommonDialog)
            val layout = View.inflate(context, R.layout.dialog_recordinfo, null)
            dialog.addContentView(layout,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT))
            val myEditText = layout.findViewById<EditText>(R.id.et_recordinfo_title_input)
            val bt_confirm_one = layout.findViewById<TextView>(R.id.tv_recordinfo_know)
            val bt_poisearch = layout.findViewById<TextView>(R.id.tv_dialog_position_input)
            val bt_poi_layout = layout.findViewById<ConstraintLayout>(R.id.cl_recording_poi)
            val bt_confirm = layout.findViewById<TextView>(R.id.tv_recordinfo_confirm)
            val bt_cancel = layout.findViewById<TextView>(R.id.tv_recordinfo_cancel)
            val rl_poisearch = layout.findViewById<ConstraintLayout>(R.id.rl_dialog_position)
            val tv_title = layout.findViewById<TextView>(R.id.tv_dialog_title)
            val cl_recordinfo_multiple_bottom = layout.findViewById<RelativeLayout>(R.id.cl_recordinfo_bottom)

            if (title.isNotEmpty()) {
                tv_title.text = title
            }
            // An empty negativeText hides cancel. Confirm is hidden only when negativeText is set
            // and positiveText is empty, so with both empty, cancel is hidden and confirm stays
            // visible with empty text.
            if (TextUtils.isEmpty(negativeText)) {
                bt_cancel.visibility = View.GONE
            } else if (TextUtils.isEmpty(positiveText)) {
                bt_confirm.visibility = View.GONE
            }
            // A set poiText is shown in black; otherwise the empty-string resource is shown in the
            // grey color.
            if (!TextUtils.isEmpty(poiText)) {
                bt_poisearch.text = poiText
                bt_poisearch.setTextColor(ContextCompat.getColor(context, R.color.black))
            } else {
                bt_poisearch.text = context.getString(R.string.empty)
                bt_poisearch.setTextColor(ContextCompat.getColor(context, R.color._908F9D))
            }
            if (hasConfirmListener) {
                hide(cl_recordinfo_multiple_bottom)
                show(bt_confirm_one)
            } else {
                show(cl_recordinfo_multiple_bottom)
                hide(bt_confirm_one)
            }
            if(poiSearchVisible)
                show(rl_poisearch)
            else
                hide(rl_poisearch)
            if (!inputAsText)
            {
                myEditText.hint = inputText
                myEditText.setHintTextColor(ContextCompat.getColor(context, R.color._999999))
            }else
                myEditText.setText(inputText)
            myEditText.setTextColor(ContextCompat.getColor(context, R.color.black))

            // The single filter replaces any filters the layout defined. The cursor moves to the
            // end of the prefilled text.
            if (maxLength != 0) {
                val filters = arrayOfNulls<InputFilter>(1)
                filters[0] = LengthLimitFilter(maxLength,context)
                myEditText.filters = filters
                myEditText.setSelection(myEditText.text.length)
            }
            showSoftKeyboard(myEditText,500)
            myEditText.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                // On every edit, the confirm button is enabled and colored by whether the field is
                // non-empty. inputAsText switches to true after the first edit, so from then on
                // confirm reads the typed text, even if the user clears it.
                override fun afterTextChanged(s: Editable?) {
                    myEditText.hint = ""
                    bt_confirm.isEnabled = !s.isNullOrEmpty()
                    val color = if (!s.isNullOrEmpty()) R.color._ff7b11 else R.color._90899D
                    bt_confirm.setTextColor(ContextCompat.getColor(context, color))
                    if (!inputAsText)
                        inputAsText = true
                }
            })
            // set the confirm button
            // set the cancel button
            bt_cancel.setText(negativeText)
            bt_confirm.setText(positiveText)
            // The single-button mode always passes the typed text, even if it is empty.
            bt_confirm_one.setOnClickListener { confirmListener?.onClick(dialog, myEditText.text.toString()) }
            bt_poi_layout.setOnClickListener { poiListener?.onClick(dialog, myEditText.text.toString()) }
            bt_confirm.setOnClickListener {
                // For example, in hint mode with hint "Meeting" and no typing, the listener gets
                // "Meeting"; after typing "A" it gets "A"; with an empty field after editing, no
                // call is made.
                val text:CharSequence? = if(inputAsText) myEditText.text else myEditText.hint
               if(!TextUtils.isEmpty(text))
                positiveListener?.onClick(dialog,text.toString())
            }
            bt_cancel.setOnClickListener {
                          // Cancel always passes the typed text, never the hint.
                          val inputText = myEditText.text.toString()
                          negativeListener?.onClick(dialog, inputText)
            }
            dialog.setContentView(layout)
            val window = dialog!!.window

            val size = Point()

            (context as Activity).windowManager.defaultDisplay.getSize(size)

            val popupParams = window!!.attributes
            // For example, a display 1080 pixels wide gives a dialog 972 pixels wide.
            popupParams.width = (size.x * 0.9).toInt()
            window.attributes = popupParams
            dialog.setCancelable(cancelable)
            return dialog
        }
    }
}
