/*
 * Single-method callback with no arguments, signalled through onTriggered.
 */
package com.evrovan.teemo.translatepen.business.home.view

interface VoidCallback {
    fun onTriggered()
}
