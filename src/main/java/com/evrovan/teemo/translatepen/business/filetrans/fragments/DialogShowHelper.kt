/*
 * Shows a dialog fragment under the given tag only while it is not yet added, so repeated calls
 * don't add it twice.
 */
package com.evrovan.teemo.translatepen.business.filetrans.fragments

import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager

object DialogShowHelper {
    fun showDialog(fragmentManager: FragmentManager, dialogFragment: DialogFragment, tag: String) {
        if (!dialogFragment.isAdded) {
            dialogFragment.show(fragmentManager, tag)
        }
    }
}
