package com.evrovan.teemo.log.util

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

/** A LinearLayoutManager that survives the adapter changing under a layout pass (IndexOutOfBoundsException). */
class WrapLinearLayoutManager(context: Context) : LinearLayoutManager(context) {
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            logError("onLayoutChildren: ${e.message}")
        }
    }
}
