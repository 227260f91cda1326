package com.evrovan.teemo.translatepen.common

import android.support.transition.Transition
import android.support.transition.TransitionListenerAdapter

/** The chat screen's transition listener: it logs when its language-swap transition starts and ends. */
open class TransitionCallback : TransitionListenerAdapter() {
    override fun onTransitionStart(transition: Transition) {
        android.util.Log.d("TransitionCallback", "start $transition")
    }

    override fun onTransitionEnd(transition: Transition) {
        android.util.Log.d("TransitionCallback", "end $transition")
    }
}
