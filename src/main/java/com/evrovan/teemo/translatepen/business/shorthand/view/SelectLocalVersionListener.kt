/*
 * On any click, selects the local version text view and deselects the cloud version one within the
 * given parent; the clicked view is ignored.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view

import android.view.View
import android.widget.TextView
import com.evrovan.teemo.translatepen.R

class SelectLocalVersionListener(
        private val parent: View
) : View.OnClickListener {
    override fun onClick(v: View?) {
        parent.findViewById<TextView>(R.id.tv_local_version).isSelected = true
        parent.findViewById<TextView>(R.id.tv_cloud_version).isSelected = false
    }
}
