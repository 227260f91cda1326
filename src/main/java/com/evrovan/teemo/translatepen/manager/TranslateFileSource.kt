/*
 * Replays a saved pen recording through the engine on a background thread. It reads the file in
 * 80-byte units, decodes each to PCM and batches 50 decoded units in tempBuffer, feeding each full
 * batch. It then feeds the remainder with a negative id as the final batch, stops the engine and
 * deletes the file. Setting running to false makes the next read act as end of file, which is how
 * checkWork retires an older source. end runs only when the file is null or missing.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.k.util.e
import com.evrovan.teemo.k.util.w
import com.evrovan.teemo.translatepen.manager.engine.AvcJniWapper
import com.evrovan.teemo.translatepen.manager.engine.EngineWrapper
import com.evrovan.teemo.translatepen.util.ByteArrayUtil
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import kotlin.concurrent.thread

class TranslateFileSource(var engine:EngineWrapper, var from:File?, var end: () -> Unit) {
    var id = 0
    var mLorvevelJni: AvcJniWapper? = null
    var running = true
    var avcId = -1
    val packageNum = 50
    /**
     * Holds 50 decoded units of 320 shorts each; unit id is copied to offset (id % 50) times its
     * size.
     */
    var tempBuffer = ShortArray(packageNum*320)
    fun start(){
        w("file:$from")
        thread {
            val file = from
            if (file == null || !file.exists()){
                e("not exist from:$from")
                end()
                return@thread
            }
            d("start translate file source")
            mLorvevelJni = AvcJniWapper.getWrapper()

            engine.start()
            val fis = BufferedInputStream(FileInputStream(file))
            val avcArray = ByteArray(80)
            var len = 0
            try {
                while (true) {
                    // once stopped, flush the remaining data as if the file had ended
                    len = if (running) fis.read(avcArray) else 0
                    if(len >= 1){
                        val decode = mLorvevelJni?.avcDecodeToPcm(avcArray, len)
                        decode?.let {
                            val pcmData = ByteArrayUtil.toShortArray2(decode)
                            // A full batch is fed when the 51st, 101st and later units arrive,
                            // before slot 0 is overwritten; 120 units feed at id 50 and 100,
                            // leaving 20 for the end.
                            if(id % packageNum == 0 && id != 0)
                                engine.feed(id, tempBuffer)
                            System.arraycopy(pcmData, 0, tempBuffer, ((id % packageNum) * pcmData.size), pcmData.size)
                            id++
                        }
                    }
                    else{
                        // At id 100, units 50 to 99 are still unfed, so the whole buffer goes as
                        // the final batch; at id 120 a tail of 20 × 320 = 6400 shorts goes.
                        if(id!=0&&id%packageNum==0){
                            engine.feed(-id, tempBuffer)
                        }
                        else{
                            if(id!=0){
                                val tail = ShortArray((id % packageNum) * 320)
                                System.arraycopy(tempBuffer, 0, tail, 0, (id % packageNum) * 320)
                                engine.feed(-id, tail)
                            }
                        }
                        break
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // len is at least 1 only while a packet is being handled, so the end branch has not
                // fed yet; the packets collected so far are fed as the marked final batch.
                if (len >= 1 && id != 0) {
                    val count = if (id % packageNum == 0) packageNum else id % packageNum
                    engine.feed(-id, tempBuffer.copyOf(count * 320))
                }
            } finally {
                try {
                    fis.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            engine.stop()
            from?.delete()
        }
    }
}
