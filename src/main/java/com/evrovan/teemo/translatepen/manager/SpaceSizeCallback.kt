/*
 * Wraps a lambda so that each Int this callback receives goes unchanged to onError.
 */
package com.evrovan.teemo.translatepen.manager

class SpaceSizeCallback(private val onError: (Int) -> Unit) : ((Int) -> Unit) {
    override fun invoke(t: Int) {
        onError(t)
    }

}
