/*
 * For each non-null record count, posts a task to the activity's UI thread that updates the
 * adapter's sync state.
 */
package com.evrovan.teemo.translatepen.business.home.view.fragment

import android.arch.lifecycle.Observer

class RecordCountObserver(val fragment: HomeFragment) : Observer<Int> {
    override fun onChanged(count: Int?) {
        refreshRecordCount(count)
    }

    private fun refreshRecordCount(count: Int?) {
        if (count != null) {
            fragment.activity!!.runOnUiThread(RecordCountRefreshTask(count, this))
        }
    }
}
