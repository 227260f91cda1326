/*
 * A no-argument action that does nothing when invoked; it is private to this file.
 */
package com.evrovan.teemo.translatepen.business.home.view.fragment

private object EmptyLambdaAction : () -> Unit {
    private fun doNothing() {

    }

    override fun invoke() {
        doNothing()
    }
}
