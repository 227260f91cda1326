/*
 * Single-method callback that delivers a String result through onResult.
 */
package com.evrovan.teemo.translatepen.business.home.view

interface StringCallback {
    fun onResult(result: String)
}
