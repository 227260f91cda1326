/*
 * Hands the stored data byte array to onPhoneBleVersion on every listener in the list; the loop
 * variable holds each listener.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.bluetooth.StickEvent

internal class PhoneBleVersionDispatch(private val data: ByteArray) : (ArrayList<StickEvent>) -> Unit {
    override fun invoke(p1: ArrayList<StickEvent>) {
        for(iterator in p1) {
            iterator.onPhoneBleVersion(data)
        }
    }
}
