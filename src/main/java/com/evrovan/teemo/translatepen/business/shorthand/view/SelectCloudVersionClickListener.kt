/*
 * On any click, selects the cloud-version TextView under the parent view and deselects the
 * local-version one, making the two exclusive.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view

import android.view.View
import android.widget.TextView
import com.evrovan.teemo.translatepen.R

internal class SelectCloudVersionClickListener(private val parent: View) : View.OnClickListener {
    override fun onClick(v: View?) {
        parent.findViewById<TextView>(R.id.tv_cloud_version).isSelected = true
        parent.findViewById<TextView>(R.id.tv_local_version).isSelected = false
    }
}
