/*
 * Shows a list of strings as styled TextView chips in a single row, putting the search label first
 * and highlighting it. setTags rebuilds every child from the list, so setSearchlaber must be
 * called before it for the ordering and highlight to apply. onMeasure records the width left
 * inside the padding. onLayout runs after it and uses that width to place chips left to right
 * until one would overflow, and later chips get no position.
 */
package com.evrovan.teemo.translatepen.business.home.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evrovan.teemo.translatepen.R
import java.util.LinkedList

class HomeTagView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0) : ViewGroup(context, attrs, defStyleAttr, defStyleRes) {

    /**
     * This is the gap between chips in pixels: at density 2 it is (2 × 9 + 0.5) truncated, so 18
     * px. The vertical gap rounds to 0.
     */
    private var horizontalSpacing = dpToPx(9F)
    private var verticalSpacing = dpToPx(0F)
    /**
     * Written in onMeasure and read in onLayout, so it stays 0 until the first measure pass.
     */
    private var availableWidth = 0
    private val tags = LinkedList<String>()
    private var searchLabel: String = ""

    fun setTags(tagList: List<String>) {
        this.tags.clear()
        this.tags.addAll(tagList)
        removeAllViews()
        // Only the first occurrence is moved to the front. A duplicate stays where it was but is
        // still highlighted, because styling compares the text.
        if (searchLabel.isNotEmpty() && this.tags.contains(searchLabel)) {
            this.tags.remove(searchLabel)
            this.tags.addFirst(searchLabel)
        }
        this.tags.forEach {
            addView(createTagView(it))
        }
    }

    fun setSearchlaber(searchLaber: String) {
        this.searchLabel = searchLaber
    }

    private fun createTagView(it: String): TextView {
        val view = LayoutInflater.from(context).inflate(R.layout.item_textview_in_flex, null, false)
        val tv = view.findViewById<TextView>(R.id.item_flex_textview)
        tv.text = it
        if (it == searchLabel) {
            tv.setTextColor(context.resources.getColor(R.color._FF7B11))
            tv.setBackgroundResource(R.drawable.shape_shorthand_tip_bg)
        } else {
            tv.setTextColor(context.resources.getColor(R.color._908F9D))
            tv.setBackgroundResource(R.drawable.shape_tag_bg)
        }
        return tv
    }


    /**
     * Width is the sum of every child width plus one gap each, trailing gap included. Height is
     * the tallest child plus the vertical gap. Both are then capped by the parent spec.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var totalWidth = 0
        var totalHeight = 0
        availableWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        val rowCount = childCount
        for (j in 0 until rowCount) {
            val child = getChildAt(j)
            measureChild(child, widthMeasureSpec, heightMeasureSpec)
            totalWidth += child.measuredWidth + horizontalSpacing
            totalHeight = Math.max(totalHeight, child.measuredHeight + verticalSpacing)
        }
        setMeasuredDimension(resolveMeasuredSize(widthMeasureSpec, Math.max(totalWidth, suggestedMinimumWidth)),
                resolveMeasuredSize(heightMeasureSpec, Math.max(totalHeight, suggestedMinimumHeight)))
    }

    private fun resolveMeasuredSize(measureSpec: Int, contentSize: Int): Int {
        var result = contentSize
        val mode = MeasureSpec.getMode(measureSpec)
        val size = MeasureSpec.getSize(measureSpec)
        // EXACTLY takes the parent size, AT_MOST takes the smaller of content and limit, and
        // UNSPECIFIED keeps the content size. resolveSizeAndState then applies the same spec
        // again.
        if (mode == MeasureSpec.EXACTLY) {
            result = size
        } else if (mode == MeasureSpec.AT_MOST) {
            result = Math.min(result, size)
        }
        return View.resolveSizeAndState(result, measureSpec, 0)
    }

    // Lays the tags out in a single row and stops at the first one that does not fit
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var x = paddingLeft
        var y = paddingTop
        var totalHeight = 0
        val count = childCount
        for (j in 0 until count) {
            val child = getChildAt(j)
            // The trailing gap counts even for the last chip, and x already includes paddingLeft.
            // Example: width 300, no padding, 100 px chips with 18 px gaps. The first needs 118
            // and the second 236, so both fit, but the third needs 354 and the loop stops.
            if (x + child.measuredWidth + horizontalSpacing > availableWidth) {
                break
            }
            child.layout(x, y + verticalSpacing, x + child.measuredWidth, y + verticalSpacing + child.measuredHeight)
            totalHeight = Math.max(totalHeight, child.measuredHeight + verticalSpacing)
            x += child.measuredWidth + horizontalSpacing
        }
    }


    private fun dpToPx(dp: Float): Int {
        // Adding 0.5 before truncating rounds positive values to the nearest pixel.
        return (context.resources.displayMetrics.density * dp + 0.5f).toInt()
    }


}
