/*
 * Serves a fixed list of fragments to a ViewPager, with one page for each list entry.
 */
package com.evrovan.teemo.translatepen.business.home.view.fragment

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter

class MainViewPagerAdapter( fragmentManager: FragmentManager, private val fragments: ArrayList<Fragment>)
    : FragmentStatePagerAdapter(fragmentManager){


    /**
     * FragmentStatePagerAdapter may destroy a page and request it again later. Each request
     * returns the same instance from the list.
     */
    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size
}
