/*
 * Runs a countdown on a background thread, either calling a callback about once a second with the
 * remaining count, or sleeping a set interval per step and then firing a timeout. Both start
 * variants share the counter flag, so reset() restarts the count from total and stop() ends the
 * loop early. Only stop() suppresses the timeout.
 */
package com.evrovan.teemo.translatepen.common

import android.os.Handler
import android.os.Looper
import com.evrovan.teemo.k.util.d
import kotlin.concurrent.thread

class Countdown {
    interface CountdownListener{
        fun onStart()
        fun progress(count:Int)
        fun timeUp()
    }

    companion object {
        fun create(total:Int,showCountdown:Int = 0):Countdown {
            return Countdown(total,showCountdown)
        }
    }

    private var total = 0
    var showCountdown = 0
    private var flag = 0
    private var isStop=false
    internal var listener:CountdownListener? = null

    private constructor(t:Int,s:Int){
        this.total = t
        this.showCountdown = s
    }

    fun start(t:(countdown:Int)->Unit){
        thread{
            flag = total
            // Post-decrement: with total = 3 the body runs three times and passes 2, 1, 0 to t.
            while(flag-- > 0){
                try {
                    t(flag)
                    Thread.sleep(1000)
                }catch (e:InterruptedException){
                    e.printStackTrace()
                }
            }
        }
    }

    fun start(inter:Int,tag:String, timeout:()->Unit){
        thread{
            flag = total
            isStop=false
            d("start ${tag} time")
            // Each step sleeps inter ms, so the timeout fires about total × inter ms after start;
            // total 5 and inter 1000 give about 5 s.
            while(flag-- > 0){
                try {
                    Thread.sleep(inter.toLong())
                    d("sleep @ ${flag}")
                }catch (e:InterruptedException){
                    e.printStackTrace()
                }
            }

            // isStop is set only by stop(), so after a reset() the timeout still fires once the
            // count runs out.
            if(!isStop){
                d("timeout")
                timeout()
            }
            d("end ${tag} time")
        }
    }

    fun reset() {
        flag = total
    }

    fun stop() {
        isStop = true
        listener = null
        flag = 0
    }

    private val handler = Handler(Looper.getMainLooper())
}
