package com.evrovan.teemo.translatepen.manager

/**
 * A (String) -> Unit callback that does nothing, for calls needing one.
 */
object IgnoreStringCallback : Function1<String, Unit> {

    override fun invoke(it: String) {}

}
