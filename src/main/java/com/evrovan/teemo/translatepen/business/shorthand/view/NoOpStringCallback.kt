/*
 * Stands in wherever a String callback is needed, ignoring its argument.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view

object NoOpStringCallback : (String) -> Unit {
    override fun invoke(body: String) {
        //nothing
    }
}
