/*
 * Callbacks the base fragments invoke from onStart and onStop, as shown and hidden.
 */
package com.evrovan.teemo.translatepen.business.filetrans.lifecycle

interface DialogVisibilityListener {
    fun onDialogShown()
    fun onDialogHidden()
}
