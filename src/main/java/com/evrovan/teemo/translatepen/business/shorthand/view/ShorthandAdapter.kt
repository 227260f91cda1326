/*
 * Pages a fixed list of fragments by position, taking the page count from the list size.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import java.util.ArrayList

/**
 * 用途:速记界面adapter
 */
class ShorthandAdapter(fm: FragmentManager, private val fragments: ArrayList<Fragment>) : FragmentPagerAdapter(fm) {
    override fun getCount(): Int {
        return fragments.size
    }

    /**
     * Returns the stored instance itself, so position must lie in 0 until fragments.size.
     */
    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }
}
