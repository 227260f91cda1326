/*
 * Flow layout for tag TextViews: setAdapter replaces the children, then onMeasure and onLayout run
 * the same walk, starting a new row when the next child would pass the width inside the padding.
 * Both passes must keep the same wrap rule, or a child is placed where the measured size left no
 * room.
 */
package com.evrovan.teemo.translatepen.business.pay.widget

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.TextView

/** Lays its children (the adapter's tags) out left to right and wraps to a new row when a row is full. */
class AutoWrapLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewGroup(context, attrs) {
    interface AutoWrapLayoutAdapter {
        fun getCount(): Int
        fun getView(index: Int): TextView
    }

    /**
     * hSpace is the gap in pixels between tags in a row and vSpace the gap between rows; both
     * start at 0 and only setSpace changes them.
     */
    private var hSpace = 0
    private var vSpace = 0

    fun setSpace(horizontal: Int, vertical: Int) {
        hSpace = horizontal
        vSpace = vertical
        requestLayout()
    }

    fun setAdapter(adapter: AutoWrapLayoutAdapter) {
        // Old children go first, so a second setAdapter replaces the tags instead of adding to
        // them.
        removeAllViews()
        for (i in 0 until adapter.getCount()) addView(adapter.getView(i), LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // With an unspecified width there is no limit, so every child stays on one row.
        val limit = if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) Int.MAX_VALUE else width - paddingLeft - paddingRight
        var x = 0
        var y = 0
        var rowHeight = 0
        var maxRow = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            // x > 0 keeps at least one child in each row, even one wider than the limit. With
            // limit 100, hSpace 10 and widths 60 and 50: after the first child x is 70, and 70 +
            // 50 > 100 moves the second to a new row.
            if (x > 0 && x + child.measuredWidth > limit) {
                y += rowHeight + vSpace
                x = 0
                rowHeight = 0
            }
            x += child.measuredWidth + hSpace
            // Widest row so far, without the gap added after its last child.
            maxRow = maxOf(maxRow, x - hSpace)
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
        // Height is the rows above plus the last row's height; with no children both sizes come to
        // the padding alone.
        setMeasuredDimension(resolveSize(maxRow + paddingLeft + paddingRight, widthMeasureSpec),
                resolveSize(y + rowHeight + paddingTop + paddingBottom, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // Uses the laid-out width with the same rule as onMeasure, so the rows break where they
        // were measured.
        val limit = r - l - paddingLeft - paddingRight
        var x = 0
        var y = 0
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (x > 0 && x + child.measuredWidth > limit) {
                y += rowHeight + vSpace
                x = 0
                rowHeight = 0
            }
            child.layout(paddingLeft + x, paddingTop + y, paddingLeft + x + child.measuredWidth, paddingTop + y + child.measuredHeight)
            x += child.measuredWidth + hSpace
            rowHeight = maxOf(rowHeight, child.measuredHeight)
        }
    }
}
