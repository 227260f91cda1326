/*
 * Single-method callback that gives implementers a completion notice with no arguments.
 */
package com.evrovan.teemo.translatepen.hardware.bluetooth

interface CompleteListener {
    /**
     * 进度为 100% 时，回调此方法
     */
    fun onComplete()
}
