/*
 * Wraps an action, so running this object runs it once.
 */
package com.evrovan.teemo.translatepen.manager

class DelegatingAction(private val action: () -> Unit): () -> Unit {
    override fun invoke() {
        action.invoke()
    }
}
