/*
 * Creates a new MutableLiveData<Long> on each call, with its value explicitly set to null.
 */
package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

import android.arch.lifecycle.MutableLiveData

internal object LongRecordingNullLongFactory : Function0<MutableLiveData<Long>> {
    override fun invoke(): MutableLiveData<Long> {
        return MutableLiveData<Long>().apply { value = null }
    }
}
