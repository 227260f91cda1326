/*
 * A ViewPager whose swiping can be switched off. With canScroll false, both touch handling and
 * interception return false, so drags never change the page, while setCurrentItem still moves
 * pages from code.
 */
package com.evrovan.teemo.translatepen.common.view

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent

class MyMainViewPager : ViewPager {
    /** When false, the pager ignores all touch input. */
    var canScroll: Boolean = true

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    fun setScrollEnabled(enabled: Boolean) {
        canScroll = enabled
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        if (canScroll) {
            return super.onTouchEvent(ev)
        }

        return false
    }

    /**
     * Refusing interception lets child views keep gestures that the pager would otherwise take for
     * paging.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        if (canScroll) {
            return super.onInterceptTouchEvent(ev)
        }

        return false
    }


    override fun setCurrentItem(item: Int) {
        super.setCurrentItem(item)
    }

    override fun setCurrentItem(item: Int, smoothScroll: Boolean) {
        super.setCurrentItem(item, smoothScroll)
    }
}
