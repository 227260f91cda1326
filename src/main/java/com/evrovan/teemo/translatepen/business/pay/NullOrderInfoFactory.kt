/*
 * Creates the order LiveData for lazy, holding null until loadOrder sets an order.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.arch.lifecycle.MutableLiveData

internal object NullOrderInfoFactory : () -> MutableLiveData<SimpleOrderInfo> {
    override fun invoke(): MutableLiveData<SimpleOrderInfo> {
        return MutableLiveData<SimpleOrderInfo>().apply {
            value = null
        }
    }
}
