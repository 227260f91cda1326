/*
 * Forwards every status value unchanged to the wrapped callback, with no check for an unset value.
 */
package com.evrovan.teemo.translatepen.manager

class IntStatusForwarder(private val callback: (Int) -> Unit) : (Int) -> Unit {

	override fun invoke(status: Int) = forwardStatus(status)

	fun forwardStatus(status: Int) {
		callback(status)
	}
}
