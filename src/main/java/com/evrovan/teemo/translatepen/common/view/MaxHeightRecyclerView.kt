/*
 * Swaps in an AT_MOST spec of maxHeight whenever a limit is set, so the list measures to its
 * content but is capped.
 */
package com.evrovan.teemo.translatepen.common.view

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet

/** A RecyclerView that grows with its content up to maxHeight pixels (0: no limit). */
class MaxHeightRecyclerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
        RecyclerView(context, attrs, defStyle) {
    var maxHeight = 0
        set(value) {
            field = value
            requestLayout()
        }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        // Example: maxHeight 600 gives AT_MOST 600, whatever height the parent offered.
        val spec = if (maxHeight > 0) MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) else heightSpec
        super.onMeasure(widthSpec, spec)
    }
}
