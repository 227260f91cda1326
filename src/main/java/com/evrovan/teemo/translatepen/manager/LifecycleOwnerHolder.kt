/*
 * Standalone LifecycleOwner whose lifecycle is driven by hand instead of by an activity or
 * fragment, so lifecycle-aware observers can be attached outside UI components.
 */
package com.evrovan.teemo.translatepen.manager

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LifecycleRegistry

class LifecycleOwnerHolder : LifecycleOwner {

    private val lifecycleRegistry = LifecycleRegistry(this)

    override fun getLifecycle(): Lifecycle {
        return lifecycleRegistry
    }

    fun moveToStarted() {
        // Marks CREATED before STARTED so the registry passes through each state in order rather
        // than jumping straight to STARTED.
        lifecycleRegistry.markState(Lifecycle.State.CREATED)
        lifecycleRegistry.markState(Lifecycle.State.STARTED)
    }
}
