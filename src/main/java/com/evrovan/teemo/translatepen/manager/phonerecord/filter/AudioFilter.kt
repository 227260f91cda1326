/*
 * Shape of a PCM filter stage: process and flush fill outputBuffer and return the number of
 * samples written.
 */
package com.evrovan.teemo.translatepen.manager.phonerecord.filter

abstract class AudioFilter {

    abstract fun init()

    abstract fun process(shortArray: ShortArray, samplesLength: Int, outputBuffer: ShortArray): Int

    abstract fun flush(outputBuffer: ShortArray): Int

    abstract fun release()

    abstract fun getFrameSize(): Int

    abstract fun getOutputBufferSize(): Int
}
