/*
 * Builds and shows configurable dialogs with a title or title image, an optional message, optional
 * text input with a length cap, an optional check row, and either a two-button bar or a single
 * acknowledge button. The Builder collects settings through chained setters, and create applies
 * them to an inflated layout and wires click handlers that pass the dialog and the current input
 * text to the caller's listeners. The dialog ignores repeated show calls, and on dismiss it
 * notifies the stored callback and hides the soft keyboard before closing. create casts its
 * context to Activity to size the window, so it needs an Activity context.
 */
package com.evrovan.teemo.translatepen.common.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.support.constraint.ConstraintLayout
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.evrovan.teemo.log.util.dip2px
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.showSoftKeyboard
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.selectabletextview.TextLayoutUtils
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.util.TimeUtils
import com.evrovan.teemo.translatepen.util.ToastUtil

class CommonDialog(context: Context, themeResId: Int)
    : Dialog(context, themeResId) {

    interface CheckListener {
        fun onCheckChanged(isChecked: Boolean)
    }

    interface ButtonClickListener {
        fun onClick(dialog: CommonDialog, content: String)
    }

    interface DismissCallback {
        fun onDismiss()
    }

    /**
     * Set by Builder.create from the builder's dismiss callback, and invoked at the start of every
     * dismiss call.
     */
    private var dismissListener: DismissCallback? = null

    enum class DialogFunction(val index: Int) {
        DEFAULT(0),
        TITLE_IMAGE(1),
    }

    /**
     * Setters only record values and return this for chaining, and no view is touched until
     * create. Empty strings and zero mean unset: an empty title hides the title in the DEFAULT
     * style, an empty button text hides that button, and a zero color keeps the layout's own
     * color.
     */
    class Builder(private val context: Context) {

        private var title = ""
        private var hintText = ""
        private var negativeText = ""
        private var positiveText = ""
        private var inputText = ""
        private var knowText = ""
        private var contentText = ""
        private var selectText = ""
        private var checked = false
        /**
         * Zero turns off the cap enforced in onTextChanged; only the three-argument setEditable
         * sets it.
         */
        private var maxLength = 0
        private var hintShown = false
        private var textColor = 0
        private var knowColor = 0
        private var iconResId = 0
        private var editShown = false
        private var cancelable = true
        private var knowShown = false
        private var contentShown = false
        private var selectShown = false

        /**
         * Compared against DialogFunction indices in create to choose the layout, the title
         * handling, the check drawables and whether the hint and title image apply.
         */
        private var dialogStyle = DialogFunction.DEFAULT.index

        private var positiveListener: ButtonClickListener? = null
        private var negativeListener: ButtonClickListener? = null
        private var knowListener: ButtonClickListener? = null
        private var checkListener: CheckListener? = null
        private var dismissCallback: DismissCallback? = null

        fun setTitle(title: String): Builder {
            this.title = title
            this.textColor = 0
            return this
        }

        fun setNegativeButton(text: String, listener: ButtonClickListener): Builder {
            this.negativeText = text
            this.negativeListener = listener
            return this
        }

        fun setPositiveButton(text: String, listener: ButtonClickListener): Builder {
            this.positiveText = text
            this.positiveListener = listener
            return this
        }

        /**
         * shown decides whether the check row is made visible in create, and an empty text keeps
         * the layout's label.
         */
        fun setCheckBox(listener: CheckListener, shown: Boolean, text: String): Builder {
            this.selectShown = shown
            this.selectText = text
            this.checkListener = listener
            return this
        }

        fun setEditable(text: String, shown: Boolean): Builder {
            this.inputText = text
            this.editShown = shown
            return this
        }

        fun setEditable(text: String, shown: Boolean, limitLength: Int): Builder {
            this.inputText = text
            this.editShown = shown
            this.maxLength = limitLength
            return this
        }

        /**
         * Showing the acknowledge button makes create hide the bottom two-button bar; this
         * overload also clears any color set earlier.
         */
        fun setKnowButton(content: String, listener: ButtonClickListener): Builder {
            this.knowColor = 0
            this.knowShown = true
            this.knowText = content
            this.knowListener = listener
            return this
        }

        fun setDismissCallback(callback: DismissCallback): Builder {
            this.dismissCallback = callback
            return this
        }

        fun setKnowButton(content: String, textColor: Int, listener: ButtonClickListener): Builder {
            this.knowShown = true
            this.knowColor = textColor
            this.knowText = content
            this.knowListener = listener
            return this
        }

        fun setContent(content: String): Builder {
            this.contentShown = true
            this.contentText = content
            return this
        }

        fun setCancelable(cancelable: Boolean): Builder {
            this.cancelable = cancelable
            return this
        }

        /**
         * Each call builds a new dialog from the Builder's current state: it inflates the layout,
         * applies every recorded setting, wires the listeners, then sets the content view and
         * sizes the window.
         */
        fun create(): CommonDialog {
            val dialog = CommonDialog(context, R.style.CommonDialog)

            val layoutRes = if (dialogStyle == DialogFunction.TITLE_IMAGE.index) {
                R.layout.dialog_common_title_img
            } else {
                R.layout.dialog_common
            }
            val view = LayoutInflater.from(context).inflate(layoutRes, null)
            dialog.addContentView(view, ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT))

            dialog.dismissListener = dismissCallback

            val titleTV = view.findViewById<TextView>(R.id.tv_dialog_title)
            val negativeTV = view.findViewById<TextView>(R.id.tv_dialog_cancel)
            val contentTV = view.findViewById<TextView>(R.id.tv_dialog_content)
            val positiveTV = view.findViewById<TextView>(R.id.tv_dialog_confirm)
            val editText = view.findViewById<EditText>(R.id.et_dialog_input)
            val dialogLine = view.findViewById<View>(R.id.tc_dialog_line)
            val bottomLayout = view.findViewById<RelativeLayout>(R.id.cl_dialog_bottom)
            val selectTV = view.findViewById<TextView>(R.id.tv_dialog_select)
            val selectLayout = view.findViewById<ConstraintLayout>(R.id.cl_dialog_select)
            val knowTV = view.findViewById<TextView>(R.id.tv_dialog_know)
            val knowLayout = view.findViewById<ConstraintLayout>(R.id.dialog_toknow)
            val hintTV = view.findViewById<TextView>(R.id.tv_dialog_hint)
            val titleIV = view.findViewById<ImageView>(R.id.iv_title_img)

            // With no title in the DEFAULT style, the title view is hidden and the content's top
            // margin is set to 20dp instead.
            if ((title.isEmpty() && dialogStyle == DialogFunction.DEFAULT.index)) {
                hide(titleTV)
                // 没有标题的情况下 修改 contentView 的 topMargin 值
                val params = contentTV.layoutParams as LinearLayout.LayoutParams
                params.topMargin = TextLayoutUtils.dipToPx(context, 20f)
            } else {
                titleTV.text = title
                if (textColor != 0) {
                    titleTV.setTextColor(textColor)
                }
            }

            editText.visibility = if (editShown) View.VISIBLE else View.GONE
            // hide the unused button
            if (negativeText.isEmpty()) {
                negativeTV.visibility = View.GONE
                dialogLine.visibility = View.GONE
            } else if (positiveText.isEmpty()) {
                positiveTV.visibility = View.GONE
                dialogLine.visibility = View.GONE
            }
            // if "Know" button shown, hide buttons at bottom
            if (knowShown) {
               hide(bottomLayout)
                show(knowLayout)
                knowTV.text = knowText
                if (knowColor != 0) {
                    knowTV.setTextColor(knowColor)
                }
            }

            // The check state lives in the Builder's checked field, so it persists across taps and
            // across dialogs created from the same Builder. Each tap swaps the left drawable,
            // bounded to its minimum size because setCompoundDrawables needs explicit bounds, then
            // reports the new state.
            selectTV.setOnClickListener {
                checked = !checked
                val drawable: Drawable = if (dialogStyle == DialogFunction.DEFAULT.index) {
                    if (checked) {
                        context.resources.getDrawable(R.drawable.btn_home_check_selected)
                    } else {
                        context.resources.getDrawable(R.drawable.btn_home_check_normal)
                    }
                } else {
                    if (checked) {
                        context.resources.getDrawable(R.drawable.ic_rect_selectable_checked)
                    } else {
                        context.resources.getDrawable(R.drawable.ic_rect_selectable_unchecked)
                    }
                }
                drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                selectTV.setCompoundDrawables(drawable, null, null, null)
                checkListener?.onCheckChanged(checked)
            }
            // Acknowledge clicks pass the input text only when the edit field is shown, and an
            // empty string otherwise.
            knowListener?.let {
                knowLayout.setOnClickListener {
                    if (editShown) {
                        knowListener!!.onClick(dialog, editText.text.toString())
                    } else {
                        knowListener!!.onClick(dialog, "")
                    }
                }
            }
            if (selectShown) {
                if (selectText.isNotEmpty()) {
                    selectTV.text = selectText
                }
                show(selectLayout)
            }
            if (contentShown) {
                show(contentTV)
                contentTV.text = contentText
            } else { // 没有 content 时 修改 titleView 的底部间距
                hide(contentTV)
                // 调整标题和按钮之间的距离
                @Suppress("CAST_NEVER_SUCCEEDS")
                val layoutParams = titleTV.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.bottomMargin = dip2px(context, 20f)
            }

            // The hint and the title image apply only in the TITLE_IMAGE style, and only once
            // hintShown or iconResId has been set.
            if (hintShown && dialogStyle == DialogFunction.TITLE_IMAGE.index) {
                show(hintTV)
                hintTV.text = hintText
            }
            if (iconResId != 0 && dialogStyle == DialogFunction.TITLE_IMAGE.index) {
                titleIV.setImageResource(iconResId)
            }

            negativeTV.text = negativeText
            positiveTV.text = positiveText
            // Both buttons pass the edit field's text even when the field is hidden, and then it
            // holds the layout's text rather than inputText, since setText runs only for a visible
            // field.
            positiveListener?.let {
                positiveTV.setOnClickListener {
                    positiveListener!!.onClick(dialog, editText.text.toString())
                }
            }

            negativeListener?.let {
                negativeTV.setOnClickListener {
                    negativeListener!!.onClick(dialog, editText.text.toString())
                }
            }

            if ((editText.visibility == View.VISIBLE)) {
                editText.setText(inputText)
                // setText passes through the field's filters, so the text can end up shorter than
                // inputText; clamping to the first filter's max keeps the cursor in range, e.g. a
                // 30-character inputText with a max of 20 puts the cursor at 20. The first filter
                // must be a LengthFilter for the cast to succeed.
                if (editText.filters != null
                        && editText.filters.size > 0) {
                    val filterArray = editText.filters[0] as InputFilter.LengthFilter
                    inputText.let {
                        editText.setSelection(Math.min(it.length, filterArray.max))
                    }
                } else {
                    editText.setSelection(inputText.length)
                }

                showSoftKeyboard(editText, 500)
                editText.addTextChangedListener(object : TextWatcher {
                    // Enables the positive button and switches its color according to whether the
                    // field is empty; because the watcher is added after setText, this runs only
                    // on later edits and not for the initial text.
                    override fun afterTextChanged(s: Editable?) {
                        val isEmpty = (s == null || s.isEmpty())
                        positiveTV.apply {
                            isEnabled = !isEmpty
                            setTextColor(Color.parseColor(if (isEmpty) "#908F9D" else "#FF7B11"))
                        }
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        // When maxLength is nonzero, overlong text is cut to its first maxLength
                        // characters, the cursor moves to the end and a toast is shown; e.g. with
                        // maxLength 10, pasting 6 characters into 8 leaves the first 10. The
                        // setText here re-enters the watcher, but the shortened text then passes
                        // the check.
                        if (maxLength != 0) {
                            val length = s?.length ?: 0
                            if (length > maxLength) {
                                editText.setText(s!!.subSequence(0, maxLength).toString())
                                editText.setSelection(maxLength)
                                ToastUtil.showCentered(context, TimeUtils.getString(R.string.input_length_limit))
                            }
                        }
                    }
                })
            }
            dialog.setContentView(view)
            val dialogWindow = dialog.window
            // The context must be an Activity; the window is made 90% of the display width, e.g.
            // 972 pixels on a 1080-pixel display.
            val windowManager = (context as Activity).windowManager
            val display = windowManager.defaultDisplay
            val lp = dialogWindow!!.attributes
            lp.width = (display.width * 0.9).toInt()
            dialogWindow.attributes = lp
            dialog.setCancelable(cancelable)
            return dialog
        }
    }

    /**
     * Repeated calls while the dialog is already showing do nothing.
     */
    override fun show() {
        if (isShowing) return
        super.show()
    }

    /**
     * The dismiss callback fires on every call, before the keyboard is hidden and the window
     * closes.
     */
    override fun dismiss() {
        dismissListener?.onDismiss()
        hideKeyboard()
        super.dismiss()
    }

    /**
     * Hides the soft keyboard only if the input method is active and a focused view in this dialog
     * supplies a window token; otherwise it does nothing.
     */
    fun hideKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE)
        if (imm is InputMethodManager) {
            if (imm.isActive) {
                val windowToken = currentFocus?.windowToken
                windowToken?.let {
                    imm.hideSoftInputFromWindow(it, InputMethodManager.HIDE_NOT_ALWAYS)
                }
            }
        }
    }
}
