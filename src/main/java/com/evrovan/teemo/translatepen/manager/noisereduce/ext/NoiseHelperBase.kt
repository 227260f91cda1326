/*
 * Shared state for a noise-reduction helper: a ready flag that outside code can change only
 * through setReady, an optional init callback, and an initState LiveData. initState is lateinit,
 * so a subclass must assign it before anything reads it.
 */
package com.evrovan.teemo.translatepen.manager.noisereduce.ext

import android.arch.lifecycle.MutableLiveData

abstract class NoiseHelperBase{
    var ready = false
        private set
    private var listener: InitCallback? = null
    lateinit var initState: MutableLiveData<SogouCrnNnseAudioHelper.State>

    fun setReady(ready:Boolean){
        this.ready = ready
    }

    open fun setListener(listener: InitCallback?) {
        this.listener = listener
    }

    abstract fun reset()
}
