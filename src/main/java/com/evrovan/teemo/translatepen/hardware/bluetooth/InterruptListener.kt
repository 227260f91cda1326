/*
 * Declares one callback that passes an integer interrupt flag to implementers.
 */
package com.evrovan.teemo.translatepen.hardware.bluetooth

interface InterruptListener {
    fun onInterrupt(flag: Int)

}
