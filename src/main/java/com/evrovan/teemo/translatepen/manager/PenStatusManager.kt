package com.evrovan.teemo.translatepen.manager

import android.arch.lifecycle.MutableLiveData

/** The pen state of TeemoService (its PEN_STATE_* / STATE_* values) as LiveData, for the screens. */
class PenStatusManager private constructor() : PenStateListener {
    private val stateLive = MutableLiveData<Int>()

    init {
        TeemoService.getInstance().addPenStateListener(this)
    }

    override fun onPenStateChanged(state: Int) = stateLive.postValue(state)

    fun getStateLive(): MutableLiveData<Int> = stateLive

    companion object {
        @get:JvmName("instance")
        private val instance by lazy { PenStatusManager() }
        @JvmStatic fun getInstance() = instance
    }
}
