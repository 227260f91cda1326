/*
 * Turns incoming PCM samples into a list of amplitude levels for a waveform. Samples pile up in
 * temp. A tick is counted in total every 25 addData calls, on every addData2 call, or on
 * stopDuration; each tick reduces temp to one level in ampList, clears temp, and sends every
 * listener the whole list. total counts two ticks per value of second, and startDuration resumes
 * from a given second.
 */
package com.evrovan.teemo.translatepen.manager

import android.util.Log
import com.evrovan.teemo.bluetooth.PenTransform
import java.util.ArrayList
import java.util.LinkedList

class WaveSave {

    private var waveListeners = ArrayList<WaveListener>()

    var count = 0
    var second = 0
    var total = 0

    val ampList = LinkedList<Int>()

    val temp = ArrayList<Short>()

    var sn = ""

    fun startDuration(startSecond: Int, _sn:String){
        count = 0
        second = startSecond
        total = startSecond * 2

        sn = _sn
    }

    fun stopDuration(sessionId: Int){
        synchronized(this){
            // Counts a tick and computes from whatever samples arrived since the last one, even if
            // fewer than 25 calls' worth.
            total++
            second = total / 2
            compute(sessionId, total)
        }
    }

    fun addData(sessionId: Int,buffer: ShortArray, len: Int){
        synchronized(this) {
            for (i in 0 until len) {
                temp.add(buffer[i])
            }
            count++
            if (count == 25) {
                count = 0
                total++
                second = total / 2
                compute(sessionId, total)
            }
        }
    }

    fun addData2(sessionId: Int,buffer: ShortArray, len: Int){
        synchronized(this) {
            for (i in 0 until len) {
                temp.add(buffer[i])
            }
            count++
            if (count == 1) {
                count = 0
                total++
                second = total / 2
                compute(sessionId, total)
            }
        }
    }

    fun clear(){
        ampList.clear()
        temp.clear()

        count = 0
        second = 0

        total = 0
    }

    private fun compute(sessionId:Int, total: Int){
        val vol = calculateRealVolume()
        ampList.addLast(vol)
        Log.d("vol: ", "vol: $vol")
        for(i in 0 until waveListeners.size){
            // Listeners get the live ampList, not a copy.
            waveListeners[i].onLevels(sessionId, ampList, total)
        }
    }

    /**
     * 此方法用于计算录音时的音量大小
     */
    private fun calculateRealVolume(): Int {
        val amp = getAverageAmplitude(temp)
        temp.clear()
        return amp
    }

    /**
     * 此方法将音量大小，如果大于100变成100，平均小于0变成0。
     */
    private fun ensureRmsDbRange(value: Double): Double {
        var rmsDb = value
        if (rmsDb > 100) {
            rmsDb = 100.0
        }
        if (rmsDb < 0) {
            rmsDb = 0.0
        }

        return rmsDb
    }

    /**
     * Mean square of the samples in decibels, clamped to 0..100; all-zero samples give log10(0) =
     * -Infinity, which is clamped to 0.
     */
    private fun getAverageDB(data: ArrayList<Short>?):Double
    {
        if(data == null || data.size == 0)
            return 0.0

        val size = data.size
        var sum = 0.0;
        for (a in data)
        {
            sum += a * a;
        }
        val magnitude = sum / size;
        return ensureRmsDbRange(10 * Math.log10(magnitude))
    }

    private fun getAverageAmplitude(data: ArrayList<Short>?):Int
    {
        if(data == null || data.size == 0)
            return 0

        var sum = 0.0;
        for (a in data)
        {
            sum += Math.abs(a.toInt());
        }
        // Mean absolute sample over 6% of Short.MAX_VALUE: a mean of 983 gives about 0.5, so level
        // 63 for TR2 pens, or 0.125 and level 15 for others.
        var magnitude = sum / (data.size * Short.MAX_VALUE * 0.06)
        if(!PenTransform.isTR2(sn))
        {
            magnitude /= 4
        }

        // Values above 1 drop to 0.96 and values of 0.05 or less rise to 0.05, so non-empty input
        // gives levels from 6 to 127.
        if(magnitude > 1)
        {
            magnitude = 0.96
        }
        if(magnitude <= 0.05)
        {
            magnitude = 0.05;
        }

        return (magnitude * 127).toInt();
    }


    fun removeWaveListener(waveListener: WaveListener){
        waveListeners.remove(waveListener)
    }

    fun removeAllWaveListener(){
        waveListeners.clear()
    }

    fun addWaveListener(waveListener: WaveListener) {
        if(!waveListeners.contains(waveListener)){
            waveListeners.add(waveListener)
        }
    }


}
