/*
 * Activity that shows live speech-recognition text from a lazily built engine and sends the text
 * on screen for online translation when a card is tapped; it also starts LarvaService when
 * created. Recognized text is built from two parts: finished segments collect in content1, and the
 * current partial result is kept in content2. The private helpers wrap the engine's lifecycle:
 * doInit sets up ASR, translation and TTS; doStart records 16 kHz mono PCM into the engine; doStop
 * and doRelease shut it down.
 */
package com.evrovan.teemo.translatepen.larva

import android.content.Intent
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaPlayer
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.CardView
import android.widget.TextView
import com.evrovan.speech.main.SogouAsrTTSEngine
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.manager.audiosource.AudioSource
import com.evrovan.teemo.translatepen.manager.engine.TRListener
import kotlin.concurrent.thread
import kotlin.math.max

class SpeechSDKActivity : AppCompatActivity(){



    /**
     * The engine is built on first access. Its listener callback can run off the UI thread, which
     * is why the view update below goes through runOnUiThread.
     */
    val engine by lazy {
        SogouAsrTTSEngine.Builder(object : TRListener("A") {
            override fun onAsrResultCb(text: String?, isFinal: Boolean) {
                super.onAsrResultCb(text, isFinal)
                // A final result is added to content1 and the partial is cleared. A partial
                // replaces the previous partial instead of being appended, so each new guess
                // overwrites the last one.
                if (isFinal) {
                    content1.append(text)
                    content2 = ""
                } else {
                    text?.let { content2 = it }
                }

                // The view shows committed text plus the current partial. For example, content1
                // "你好" and content2 "世" display as "你好世".
                runOnUiThread {
                    val textView = findViewById<TextView>(R.id.text1)
                    textView.text = content1.toString() + content2
                }

            }
        }, this)
                .setLanguageDirection("zh", "en")
                .setIMEI("312434324324")
                .setExternalVadEnabled(false)
                .build()
    }

    private var source: AudioSource? = null

    val content1 = StringBuffer()

    var content2 = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_speech_sdk)

        findViewById<CardView>(R.id.card1)
                .setOnClickListener {

                   // The currently displayed text is sent for translation with a new default
                   // listener, so results from this call do not reach the recognition callback
                   // above.
                   engine.startTranslationOnline(findViewById<TextView>(R.id.text1).text.toString(),TRListener())
                }

        startService(Intent(this,LarvaService::class.java))


    }


    private fun doInit() {
        // Only a return value of -998 leads to initAudioProcess. Translation and TTS are then set
        // up in either case.
        if (engine.initAsrEngine() == -998) {
            engine.initAudioProcess()
        }
        engine.initTranslation()
        engine.initTTSEngine()
    }

    private fun doStart() {
        source = AudioSource(
                16000,
                AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                max(8192, AudioRecord.getMinBufferSize(
                        16000,
                        AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT
                ))
        )
        // On start, ASR begins. Each recorded chunk is fed with flag 0. At the end, 40 zero-valued
        // shorts are fed with flag -1.
        source?.start({
            engine.startAsr()
        }, {
            engine.feedAudioData(0, it)
        }, {
            engine.feedAudioData(-1, ShortArray(40))
        })
    }

    private fun doStop() {
        source?.stop()
        // stopAsr runs on a background thread after a one-second delay, so doStop returns at once.
        thread(start = true) {
            Thread.sleep(1000)
            engine.stopAsr()
        }
    }

    private fun doRelease() {
        engine.stopDoIdle()
        engine.releaseAsrEngine()
    }

    private fun playTTS(path: String) {
        // prepare() blocks, so the player is set up off the UI thread and released when playback
        // completes.
        thread(start = true) {
            var player = MediaPlayer()
            player.setDataSource(path)
            player.prepare()
            player.start()
            player.setOnCompletionListener {
                it.release()
            }



        }
    }

}
