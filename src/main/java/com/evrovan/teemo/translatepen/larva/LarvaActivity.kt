/*
 * Test screen that records audio and streams it into the translate core's short engine. Start
 * builds an AudioSource and starts the core's AB path. The source callbacks then start the engine
 * and feed each buffer with a rising index. At the end they feed a silent frame at index -1 and
 * stop the engine. The stop button and onDestroy stop the source and the AB path.
 */
package com.evrovan.teemo.translatepen.larva

import android.media.AudioRecord
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.widget.Button
import com.evrovan.teemo.k.util.e
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.manager.TeemoService
import com.evrovan.teemo.translatepen.manager.audiosource.AudioSource
import com.evrovan.teemo.translatepen.manager.engine.EngineWrapper
import com.evrovan.teemo.translatepen.manager.ll
import com.evrovan.teemo.translatepen.util.FileUtil
import java.io.File

class LarvaActivity: AppCompatActivity() {

    val engine: EngineWrapper

    var source: AudioSource? = null

    var index = 0

    init {
        // Read at construction, before onCreate, so TeemoService's translate core must already
        // exist when the activity is created.
        engine = TeemoService.getInstance().translateCore.shortEngine
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_larva)
        findViewById<Button>(R.id.btn_init).setOnClickListener {
            Log.e("DDAI","File Length = " + File(FileUtil.getAppPath(), "aa.mp3").ll())
        }

        findViewById<Button>(R.id.btn_start).setOnClickListener {
            val sampleRate = 16000
            val bitsPerSample = 16
            val channels = 2
            val minRecodeBufferSize: Int = AudioRecord.getMinBufferSize(sampleRate, bitsPerSample, channels)
            // The buffer is at least 8192, or larger when the platform minimum is higher.
            source = AudioSource(sampleRate, bitsPerSample, channels, Math.max(8192, minRecodeBufferSize))
            TeemoService.getInstance().translateCore.startAB(true)
            
            // The index restarts at 0 for each recording, so buffers are numbered 0, 1, 2, …
            // within a session.
            index = 0
            source?.start({
                e("onStart------")
                engine.start()
            }, {
                e("onbuffer------")
                engine.feed(index++, it)
            }) {
                e("onEnd------")
                // trailing silent frame signals the end of input
                val arr = ShortArray(40) { 0 }
                engine.feed(-1, arr)
                engine.stop()
            }
        }

        findViewById<Button>(R.id.btn_stop).setOnClickListener {
            e("stop--------")
            // The sources are stopped here (this one and the core's from startAB). The engine is stopped in the end callback above.
            source?.stop()
            source = null
            TeemoService.getInstance().translateCore.stopAB()
        }

    }

    override fun onStart() {
        super.onStart()

    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        // stopAB runs here only while a recording is still active, that is while source is
        // non-null; after the stop button it is skipped.
        source?.let {
            it.stop()
            source = null
            TeemoService.getInstance().translateCore.stopAB()
        }
        super.onDestroy()
    }

    private fun doStart() {

    }
}
