/*
 * A string callback that discards its argument, for use as a default handler.
 */
package com.evrovan.teemo.translatepen.manager

object NoOpStringCallback: (String) -> Unit {
    override fun invoke(p1: String) {
      //do nothing
    }
}
