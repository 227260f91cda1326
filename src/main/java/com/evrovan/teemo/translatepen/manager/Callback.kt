/*
 * Callback with a single method, onComplete, that signals an operation has finished.
 */
package com.evrovan.teemo.translatepen.manager

interface Callback {

    fun onComplete()
}
