package com.evrovan.teemo.translatepen.manager.noisereduce.ext

/**
 * A callback starts active. isActive decides whether init results are reported or the decoder is
 * released.
 */
abstract class InitCallback {
    private var active = true
    fun isActive() = active
    fun onSuccess(){}

    fun onFailure(){}
}
