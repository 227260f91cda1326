/*
 * A status callback that ignores every value; INSTANCE is one shared, stateless object.
 */
package com.evrovan.teemo.translatepen.manager

private class NoOpIntCallback : (Int) -> Unit {
    override fun invoke(status: Int) {
        // no-op
    }

    companion object {
        val INSTANCE = NoOpIntCallback()
    }
}
