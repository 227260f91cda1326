/*
 * Pager adapter whose pages are a fixed list of prebuilt views. Each page is added to the pager
 * when it is instantiated and removed when it is destroyed, and the view itself serves as the page
 * key. It also listens for page changes to record the selected index.
 */
package com.evrovan.teemo.translatepen.business.guide

import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup

class DialogPagerAdapter() : PagerAdapter(), ViewPager.OnPageChangeListener {
    /**
     * Set only by the list constructor, so the adapter must be built with it.
     */
    private lateinit var mList: List<View>
    // 当前页
    private var currentPage: Int = 0

    constructor(list: List<View>) : this() {
        this.mList = list
    }

    override fun getCount(): Int {
        if (mList == null) {
            return 0
        }
        return mList.size // 滑动的数量
    }

    override fun isViewFromObject(arg0: View, arg1: Any): Boolean {
        return arg0 === arg1
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        container.addView(mList[position])
        return mList[position]
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(mList[position])
    }


    override fun onPageSelected(position: Int) {
        currentPage = position

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageScrollStateChanged(state: Int) {

    }
}
