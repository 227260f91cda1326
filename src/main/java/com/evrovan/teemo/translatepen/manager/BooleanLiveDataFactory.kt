/*
 * Supplies a new, empty MutableLiveData<Boolean> on each invocation; nothing is cached or shared
 * between calls.
 */
package com.evrovan.teemo.translatepen.manager

import android.arch.lifecycle.MutableLiveData

private object BooleanLiveDataFactory : () -> MutableLiveData<Boolean> {
    override fun invoke(): MutableLiveData<Boolean> {
        return createLiveData()
    }

    private fun createLiveData(): MutableLiveData<Boolean> = MutableLiveData()
}
