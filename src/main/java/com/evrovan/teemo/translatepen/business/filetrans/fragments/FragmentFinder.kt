/*
 * Returns the fragment already registered under a tag, cast to the caller's type, or builds a new
 * one through the supplied creator.
 */
package com.evrovan.teemo.translatepen.business.filetrans.fragments

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager

object FragmentFinder {
    interface FragmentCreator<T : Fragment> {
        fun create():T
    }
    fun <T : Fragment> findOrCreateFragment(fragmentManager: FragmentManager, tag: String, fragmentCreator:FragmentCreator<T>) : T {
        val fragment = fragmentManager.findFragmentByTag(tag)
        return fragment?.let {
            fragment as T
        }?: run {
            // The new fragment is only created here, not added to the manager.
            fragmentCreator.create()
        }
    }
}
