/*
 * Builds a horizontal row of one-digit number boxes of equal width. Each box's text watcher moves
 * focus forward and checks whether the code is complete. Each box's key listener handles delete in
 * an empty box by clearing the box before it and moving focus back. ondel fires on every delete
 * key-down, whether or not focus moved.
 */
package com.evrovan.teemo.translatepen.common.view

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.widget.EditText
import android.widget.LinearLayout

/**
 * A row of one-digit boxes for an SMS code (6 unless set). Typing moves to the next box, delete goes back and tells ondel; when
 * every box holds a digit, onComplete gets the whole code.
 */
class VerificationCodeInput @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    interface Listener {
        fun ondel()
        fun onComplete(content: String)
    }

    private var listener: Listener? = null
    private val boxes = ArrayList<EditText>()

    init {
        orientation = HORIZONTAL
        setBoxCount(6)
    }

    /**
     * Rebuilds the row from scratch, so any typed digits are lost while the listener is kept. Each
     * box captures its own index for reaching its neighbours.
     */
    fun setBoxCount(count: Int) {
        removeAllViews()
        boxes.clear()
        repeat(count) { index ->
            val box = EditText(context).apply {
                gravity = Gravity.CENTER
                inputType = InputType.TYPE_CLASS_NUMBER
                filters = arrayOf(InputFilter.LengthFilter(1))
                addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                    override fun afterTextChanged(s: Editable?) {
                        // Clearing a box, including the setText("") below, ends here, with no
                        // focus move and no completion check.
                        if (s.isNullOrEmpty()) return
                        if (index + 1 < boxes.size) boxes[index + 1].requestFocus()
                        // Completion is checked after each entry, not only in the last box, so
                        // filling the last empty box anywhere completes the code. Any later edit
                        // while every box is full fires the callback again.
                        if (boxes.all { it.text.isNotEmpty() }) listener?.onComplete(boxes.joinToString("") { it.text.toString() })
                    }
                })
                // The key is consumed only when focus moves back; otherwise false lets the box
                // delete its own digit.
                setOnKeyListener { _, keyCode, event ->
                    if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN && text.isEmpty() && index > 0) {
                        // Example: with "1", "2" and an empty third box focused, delete clears the
                        // "2" and focuses the second box.
                        boxes[index - 1].setText("")
                        boxes[index - 1].requestFocus()
                        listener?.ondel()
                        true
                    } else {
                        if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN) listener?.ondel()
                        false
                    }
                }
            }
            boxes.add(box)
            addView(box, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        }
    }

    fun setOnCompleteListener(listener: Listener) {
        this.listener = listener
    }

    /**
     * An index out of range is clamped, so -1 gives the first box and 10 gives the last. With zero
     * boxes the range 0..-1 makes coerceIn throw.
     */
    fun getEditText(index: Int): EditText = boxes[index.coerceIn(0, boxes.size - 1)]
}
