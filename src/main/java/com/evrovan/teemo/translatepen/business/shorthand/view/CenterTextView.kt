/*
 * Gives a text view a fixed 125-pixel line height and padding that centres the text; these
 * settings are applied once, on the first draw, which then requests a new layout and redraw.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.Gravity
import android.widget.TextView

class CenterTextView : TextView {

    private var layoutApplied = false

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet, 0)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The flag stops the padding and spacing changes, which trigger another layout and draw,
        // from being reapplied on every draw.
        if (layoutApplied)
            return
        includeFontPadding = false
        gravity = Gravity.CENTER_VERTICAL
        val lineHeight = 125f
        setLineSpacing(lineHeight, 0f)
        // shift the text so it sits vertically centred within the fixed line height
        val padding = ((lineHeight - textSize) * 0.5f).toInt()
        setPadding(paddingLeft, padding, paddingRight, -padding)
        layoutApplied = true
        requestLayout()
        invalidate()
    }
}
