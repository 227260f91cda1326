/*
 * String callback that accepts any value and does nothing with it.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view

object EmptyStringAction : (String) -> Unit {
    override fun invoke(value: String) {
        // noop
    }
}
