package com.evrovan.teemo.translatepen.manager

import android.arch.lifecycle.k

private object BooleanLiveDataFactory : () -> k<Boolean> {
    override fun invoke(): k<Boolean> {
        return createLiveData()
    }

    /**
     * Every invocation constructs a new instance, so callers never share one.
     */
    private fun createLiveData(): k<Boolean> = k()
}
