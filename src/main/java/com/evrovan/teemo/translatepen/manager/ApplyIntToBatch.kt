/*
 * Passes one fixed integer to onStateChanged of every StickCallback, in list order.
 */
package com.evrovan.teemo.translatepen.manager

class ApplyIntToBatch(private val value: Int) : (ArrayList<StickCallback>) -> Unit {
    override fun invoke(t: ArrayList<StickCallback>) {
        t.forEach {
            it.onStateChanged(value)
        }
    }
}
