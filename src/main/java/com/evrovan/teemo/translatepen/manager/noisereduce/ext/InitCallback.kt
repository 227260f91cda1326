/*
 * Initialisation callback whose success and failure hooks do nothing by default; isActive returns
 * true unless overridden.
 */
package com.evrovan.teemo.translatepen.manager.noisereduce.ext

abstract class InitCallback {
    private var active = true
    open fun isActive() = active
    open fun onSuccess(){}

    open fun onFailure(){}
}
