/*
 * Creates a LoadState LiveData for lazy holding LoadState.idle(), so delete-progress observers get
 * a value before any request.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.arch.lifecycle.MutableLiveData
import com.evrovan.teemo.translatepen.business.state.LoadState

internal object IdleStateFactory : () -> MutableLiveData<LoadState> {
    override fun invoke(): MutableLiveData<LoadState> {
        return MutableLiveData<LoadState>().apply {
            value = LoadState.idle()
        }
    }

}
