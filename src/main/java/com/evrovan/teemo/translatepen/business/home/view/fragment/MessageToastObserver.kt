/*
 * Observes strings and toasts each non-null one on the activity's UI thread; the fragment must be
 * attached when a value arrives.
 */
package com.evrovan.teemo.translatepen.business.home.view.fragment

import android.arch.lifecycle.Observer

internal class MessageToastObserver(val fragment: HomeFragment) : Observer<String> {
    override fun onChanged(s: String?) {
        showMessage(s)
    }

    private fun showMessage(s: String?) {
        if (s != null) {
            fragment.activity!!.runOnUiThread(MessageToastTask(s, this))
        }
    }
}
