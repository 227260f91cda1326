/*
 * Reaches TabLayout's private mTabStrip LinearLayout through reflection and gives every existing
 * tab an equal share of the strip width, with left and right margins converted from dp. If the
 * field is missing or cannot be read, it prints the stack trace and returns without changes. Only
 * tabs present at call time are changed, so tabs must be added before calling.
 */
package com.evrovan.teemo.translatepen.common.view

import android.content.res.Resources
import android.support.design.widget.TabLayout
import android.util.TypedValue
import android.widget.LinearLayout
import java.lang.reflect.Field

class TabStripHelper {
    companion object {
        fun setTabSpacing(tabs: TabLayout, left: Float, right: Float) {
            var tabField: Field? = null
            try {
                tabField = (tabs.javaClass).getDeclaredField("mTabStrip")
            } catch (e: NoSuchFieldException) {
                e.printStackTrace()
            }
            if (tabField == null) {
                return
            }
            tabField.isAccessible = true
            var tabStrip: LinearLayout? = null
            try {
                tabStrip = tabField.get(tabs) as LinearLayout
            } catch (e: Throwable) {
                e.printStackTrace()
            }
            if (tabStrip == null) {
                return
            }

            // Converts dp using the system display metrics; for example, 8 dp at density 3 gives
            // 24 pixels, and toInt then truncates any fraction.
            val pxFrom = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, left, Resources.getSystem().getDisplayMetrics())
            val pxTo = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, right, Resources.getSystem().getDisplayMetrics())
            val childCount = tabStrip.childCount
            for (i in 0 until childCount) {
                val tabView = tabStrip.getChildAt(i)
                tabView.setPadding(0, 0, 0, 0)
                // Zero width with weight 1 splits the strip equally among the tabs. Padding is
                // cleared so only the margins separate them.
                val tabIndicatorLayoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f)
                tabIndicatorLayoutParams.leftMargin = pxFrom.toInt()
                tabIndicatorLayoutParams.rightMargin = pxTo.toInt()
                tabView.layoutParams = tabIndicatorLayoutParams
                tabView.invalidate()
            }
        }
    }
}
