/*
 * Receives each new waveform level along with the accumulated level list.
 */
package com.evrovan.teemo.translatepen.manager

import java.util.LinkedList

interface WaveListener {
    /**
     * 波形回调
     */
    fun onLevels(index: Int, levels: LinkedList<Int>, count: Int)
}
