/*
 * Observes strings and posts each non-null one to the activity's UI thread, where it is toasted
 * and then cleared.
 */
package com.evrovan.teemo.translatepen.business.home.view.fragment

import android.arch.lifecycle.Observer

class TitleToastObserver(val fragment: HomeFragment) : Observer<String> {
    override fun onChanged(s: String?) {
        showAndClearMessage(s)
    }

    private fun showAndClearMessage(s: String?) {
        if (s != null) {
            fragment.activity!!.runOnUiThread(TitleToastTask(s, this))
        }
    }
}
