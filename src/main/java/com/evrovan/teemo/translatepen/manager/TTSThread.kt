/*
 * Synthesizes speech for texts taken from ttsQueue, one at a time, with the engine that
 * TranslateCore shares, and puts each resulting file path on playQueue. After each tts request the
 * thread waits on lock until onTTSSucc or onTTSFailed sets ttsDone, so this thread never sends the
 * engine a second request before the first one reports back. quit sets mQuit and interrupts the
 * thread, and an interrupt ends the loop only when mQuit is set.
 */
package com.evrovan.teemo.translatepen.manager

import android.text.TextUtils
import com.evrovan.teemo.translatepen.manager.engine.EngineWrapper
import com.evrovan.teemo.translatepen.manager.engine.TRListener
import java.util.concurrent.LinkedBlockingQueue

class TTSThread(private val area: Int,
                private val ttsQueue: LinkedBlockingQueue<String>,
                private val playQueue: LinkedBlockingQueue<String>): Thread() {
    private var mQuit = false
    private val lock = Object()
    private var ttsDone = false

    private var shortEngine: EngineWrapper


    init {
        name = "TTSThread"
        shortEngine = TranslateCore.getInstance().shortEngine
    }

    override fun run() {
        while (true) {
            val tts:String
            try {
                tts = ttsQueue.take()
            } catch (e: InterruptedException) {
                // An interrupt without quit just retries the take.
                if (mQuit) break
                continue
            }
            // Empty texts are skipped without touching the engine.
            if (!TextUtils.isEmpty(tts)) {
                val ttsCache = FileCenter.getTTSCache("temp" + System.currentTimeMillis())
                setLanguage(area)
                // Reset before the request so the wait below cannot return on the previous text's
                // result.
                synchronized(lock) { ttsDone = false }
                shortEngine.tts(tts, ttsCache, object: TRListener(){
                    override fun onTTSSucc(ttsUrl: String?, isOffline: Boolean) {
                        playQueue.add(ttsUrl!!)
                        synchronized(lock){
                            ttsDone = true
                            lock.notify()
                        }
                    }

                    override fun onTTSFailed(url: String?, msg: String?) {
                        synchronized(lock){
                            ttsDone = true
                            lock.notify()
                        }
                    }
                })
                // wait until the TTS callback has finished
                synchronized(lock) {
                    try {
                        while (!ttsDone) lock.wait()
                    } catch (e: InterruptedException) {
                        // An interrupt without quit leaves the wait early and moves on to the next
                        // text.
                        if (mQuit) return
                    }
                }
            }
        }
    }

    /**
     * Area 2 gives en_US to zh_CN and area 0 gives the reverse; any other value keeps the engine's
     * current direction.
     */
    fun setLanguage(area:Int){
        if(area==2){
            shortEngine.setLanguageDirection(LanguageConstant.en_US, LanguageConstant.zh_CN)
        }else if(area==0){
            shortEngine.setLanguageDirection(LanguageConstant.zh_CN, LanguageConstant.en_US)
        }
    }

    fun quit() {
        mQuit = true
        interrupt()
    }
}
