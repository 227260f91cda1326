/*
 * Copies a LoadState's flags and message and adds an optional value.
 */
package com.evrovan.teemo.translatepen.business.state

class LoadStateWithData<T>(loadState: LoadState, val value: T?) : LoadState(loadState.loading, loadState.loaded, loadState.hasError, loadState.msg) {

    override fun toString(): String {
        // A null msg prints as empty, and value is left out.
        return "loadding = $loading, loaded = $loaded, hasError = $hasError, msg = ${msg ?: ""}"
    }
}
