/*
 * Creates the countdown LiveData for lazy, holding null until countDownTask posts a remaining
 * time.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.arch.lifecycle.MutableLiveData

internal object EmptyCountDownFactory : () -> MutableLiveData<Long> {
    override fun invoke(): MutableLiveData<Long> {
        return MutableLiveData<Long>().apply {
            value = null
        }
    }
}
