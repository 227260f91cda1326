/*
 * Adds space above each row of the record list: 9.3dp for the first adapter position and 10dp for
 * every other one, converted to pixels with the application context.
 */
package com.evrovan.teemo.translatepen.business.home.view

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.util.TimeUtils

class RecordListItemDecoration : RecyclerView.ItemDecoration(){

    /**
     * Captured when the decoration is created, so App.getApplication() must already be non-null at
     * that point or the !! throws.
     */
    private val appContext = App.getApplication()!!.applicationContext

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // getChildAdapterPosition gives the adapter index, not the on-screen child index, so only
        // the real first record gets the smaller gap even when the list is scrolled.
        if (parent!=null && parent.getChildAdapterPosition(view)==0) {
            outRect?.top = TimeUtils.dpToPx(appContext, 9.3F)
        } else {
            outRect?.top = TimeUtils.dpToPx(appContext, 10.0F)
        }
    }

}
