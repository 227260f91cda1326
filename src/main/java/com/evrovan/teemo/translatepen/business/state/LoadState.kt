/*
 * Holds a load status as immutable flags plus an optional message. Idle, loading and loaded reuse
 * shared instances.
 */
package com.evrovan.teemo.translatepen.business.state

open class LoadState(val loading: Boolean,
                     val loaded: Boolean,
                     val hasError: Boolean,
                     val msg: String?) {

    companion object {
        val IDLE_STATE = LoadState(false, false, false, null)
        val LOADING_STATE = LoadState(true, false, false, null)
        val LOADED_STATE = LoadState(false, true, false, null)

        fun idle() = IDLE_STATE
        fun loading() = LOADING_STATE
        fun loaded() = LOADED_STATE

        /**
         * Each call builds a new instance with loaded set, so a failed load also counts as
         * finished.
         */
        fun error(msg: String?) = LoadState(false, true, true, msg)
    }
}
