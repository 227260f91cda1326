package com.evrovan.teemo.translatepen.common

/** Told when an operation on an item of type T has finished. */
interface CommonListener<T> {
    fun onFinish(it: T)
}
