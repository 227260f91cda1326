/*
 * Hands each Int value directly to the wrapped callback; no value, not even an unset one, is
 * filtered out.
 */
package com.evrovan.teemo.translatepen.manager

/**
 *
 * 数据转发给回调者
 */
internal class IntValueForwarder(private val callback: (Int) -> Unit) : (Int) -> Unit {

    override fun invoke(value: Int) = forwardValue(value)

    fun forwardValue(value: Int) {
        callback(value)
    }
}
