/*
 * A developer test screen that wires buttons to one-off actions: deleting remote sessions,
 * querying stick status, signing a request parameter map, checking a phone number, watching all
 * sentences in the Room database, converting a WAV file to AMR, and decoding a CELT file to PCM on
 * a worker thread. The button animation runs in a loop: each animation end flips isPause and posts
 * a delayed message, and the handler then plays the opposite animation. Helpers for A2DP
 * connection, a dictation engine and a duration timer share the activity's fields.
 */
package com.evrovan.teemo.translatepen

import android.Manifest
import android.animation.Animator
import android.arch.lifecycle.Observer
import android.bluetooth.BluetoothA2dp
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v7.app.AppCompatActivity
import com.lorvevel.celtapi.JniWrapper
import com.evrovan.speech.longasr.main.IDictationProcessListener
import com.evrovan.speech.longasr.main.imple.DictationProcessManager
import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.k.util.w
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.business.login.view.LoginActivity
import com.evrovan.teemo.translatepen.manager.ActionBuilder
import com.evrovan.teemo.translatepen.manager.Facade
import com.evrovan.teemo.translatepen.manager.StickManager
import com.evrovan.teemo.translatepen.manager.TeemoService
import com.evrovan.teemo.translatepen.room.ComputedLiveData
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.Sentence
import com.evrovan.teemo.translatepen.room.SentenceDao
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionDao
import com.evrovan.teemo.translatepen.util.FileUtil
import com.evrovan.upd.x1.media.Convert
import com.evrovan.upd.x1.utils.NativeUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import kotlinx.android.synthetic.main.activity_test.*
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.TreeMap
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

class TestActivity : AppCompatActivity() {

    val bleAddress = "CE:EF:B8:A7:F2:F5"
    val sppAddress = "82:0D:04:36:81:F3"

    var bleDevice: BluetoothDevice? = null

    var sppDevice: BluetoothDevice? = null

    /**
     * Set when the A2DP profile proxy connects and cleared when it disconnects; setPriority and
     * cutA2DP act on whatever is stored here.
     */
    var a2dp: BluetoothA2dp? = null

    val sessionids = arrayListOf<Int>()
    var session: Session? = null
    var sss: Session? = null
    var xxxx: Session? = null

    /**
     * Chooses the next animation: after an animation ends, true means play-to-pause is posted next
     * and false means pause-to-play.
     */
    var isPause = false
    var play = false

    /**
     * Holds at most one live executor, because startDuration shuts down the previous one before
     * creating another.
     */
    private var timer: ScheduledExecutorService? = null

    /**
     * Runs on the main looper so it can touch bt_action; message 1 plays the play-to-pause
     * animation and message 2 plays pause-to-play, each restarting from progress 0.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when (msg?.what) {
                1 -> {
                    d("@@@@@@ playAnimation play2pause.json")
                    bt_action.progress = 0f
                    bt_action.setAnimation("play2pause.json")
                    bt_action.playAnimation()
                }
                2 -> {
                    d("@@@@@@ playAnimation pause2play.json")
                    bt_action.progress = 0f
                    bt_action.setAnimation("pause2play.json")
                    bt_action.playAnimation()
                }
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any bt_* view is referenced below.
        setContentView(R.layout.activity_test)
        requestPermission()

        ActionBuilder()

        MyDatabase.getInstance(applicationContext).sessionDao()
        Facade.check()

        bt_home.setOnClickListener {
        }
        bt_l1.setOnClickListener {
            test()
        }

        bt_l2.setOnClickListener {
        }
        bt_l3.setOnClickListener {

            // Asks the service to delete each collected id remotely, one call per id.
            for (id in sessionids) {
                d("delete $id")
                service.deleteRemoteSession(id)
            }
        }

        bt_r3.setOnClickListener {
        }


        bt_r4.setOnClickListener {

            d("Delete $it")
            for (id in sessionids) {
                d("delete $id")
                service.deleteRemoteSession(id)
            }
        }

        bt_login.setOnClickListener {
            this.startActivity(LoginActivity.start(this))
        }
        bt_r1.setOnClickListener {
            StickManager.getInstance().getStatus()
        }

        bt_l7.setOnClickListener {
            StickManager.getInstance().getStatus()
        }

        bt_r6.setOnClickListener {
        }
        bt_r7.setOnClickListener {
        }
        bt_r5.setOnClickListener {
        }

        bt_r6.setOnClickListener {
            // A TreeMap iterates keys in sorted order, so the parameters always reach signUrl in
            // the same order whatever order they were put in.
            val map = TreeMap<String, String>()
            val content = ""
            map["v"] = "1"
            map["device"] = "android"
            map["stamp"] = "1517395704204"
            map["app_version"] = "1"
            map["token"] = "YOUR_TOKEN"
            map["app_package_name"] = "com.evrovan.translatorpen"
            map["app_package_id"] = "2"
            map["content"] = ""
            map["type"] = "1"
            d("xx= ${NativeUtils.signUrl(content, map, 3)}")
        }
        bt_r7.setOnClickListener {
            // The first lambda handles success and the trailing lambda handles failure; both only
            // log.
            APIManager.getInstance().checkPhone(this@TestActivity.applicationContext, "13800000000", { code, message ->
                d("TEST SUCCESS")
            }) {
                d("TEST FAIL")
            }
        }


        bt_r8.setOnClickListener {

            val observer = Observer<List<Sentence>> { t ->
                d("TEST = ${t?.size}")
            }
            // Each click creates a new ComputedLiveData and adds another observer bound to this
            // activity's lifecycle, so repeated clicks log the count once per observer.
            object : ComputedLiveData<List<Sentence>>() { override fun compute() = sentenceDao.getAllSentences() }.liveData.observe(this@TestActivity, observer)
        }

        bt_l7.setOnClickListener {

            val amr = File("/sdcard/translate_1.amr")
            val wav = File("/sdcard/translate_1.wav")

            // Reads the WAV file and writes the AMR output.
            Convert.wavConvertAmr(wav, amr, null)
        }
        bt_l8.setOnClickListener {
        }


        bt_action.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
            }

            // Each end posts the opposite animation 3 seconds later. Starting from isPause false:
            // the first end sets it to true and posts 2 (pause-to-play), and that animation's end
            // sets it to false and posts 1, which keeps the loop going.
            override fun onAnimationEnd(animation: Animator?) {
                if (isPause) {
                    isPause = false
                    handler.sendEmptyMessageDelayed(1, 3000)
                } else {
                    isPause = true
                    handler.sendEmptyMessageDelayed(2, 3000)
                }
            }
        })
    }


    /**
     * Builds a dictation engine that reads audio from a file path, registers a listener, and
     * starts it. Only final and partial results are acted on, and final texts are appended to sb.
     */
    fun startEngine() {
        val sb = StringBuilder()
        val path = "/sdcard/ceshi/tr2-0.5m.PM1"
        val callback = object : IDictationProcessListener {
            override fun onSentenceEnd(sentenceBeginOffset: Long, sentenceEndOffset: Long) {
            }

            override fun onLongAsrForeignLanguageResult(foreigntext: String?, chinese: String?, token: Long, partNo: Int, foreignMode: Int, isSessionEnd: Boolean, sampleBegin: Long, sampleEnd: Long) {
            }

            override fun onLongAsrForeignLanguagePartialResult(foreigntext: String?, chinese: String?, token: Long, partNo: Int, foreignMode: Int) {
            }

            override fun onBegin() {
            }

            override fun onEnd(status: Int, e: Exception?, sampleCount: Long) {
            }

            override fun onSilent(isSessionEnd: Boolean) {
            }

            override fun onEndWithoutResult() {
            }

            override fun onError(msg: String?, errorCat: Int, errorCode: Int, ex: Exception?, sampleBegin: Long, sampleEnd: Long, isSessionEnd: Boolean) {
            }

            override fun onSnr(snr: Double) {
            }

            override fun onResult(text: String?, sampleBegin: Long, sampleEnd: Long, isSessionEnd: Boolean, wbest: org.json.JSONArray?) {
                w("onResult = $text")
                // sb accumulates every final result, so the log shows the full transcript so far.
                sb.append(text)
                w("text = $sb")
            }

            override fun onPartialResult(text: String?, sampleBegin: Long, partNo: Int) {
                w("onPartialResult = $text")
            }

            override fun onRawAudio(dataArray: ShortArray?, sampleIndex: Long) {
            }

            override fun onVolume(powerDB: Double) {
            }

            override fun onAllFinish() {
            }

            override fun onSpeechSoundDetect(list: MutableList<com.evrovan.speech.longasr.bean.NonSpeechSoundMsg>?) {
            }
        }
        // Configuration is applied through the builder, and the listener must be registered before
        // start so that no early callbacks are lost.
        val engine = DictationProcessManager.newBuilder(System.currentTimeMillis(), this)
                .setArea(0, "", "")
                .setApiVersion(1919)
                .setAudioSource(1, path)
                .setAudioToServerFormat(1)
                .build()
        engine.registerDictationProcessListener(callback)
        engine.start()
    }


    /**
     * getProfileProxy answers asynchronously, so the connection attempt happens only inside
     * onServiceConnected, once the A2DP proxy exists.
     */
    fun testA2DP(device: BluetoothDevice) {
        BluetoothAdapter.getDefaultAdapter().getProfileProxy(applicationContext, object : BluetoothProfile.ServiceListener {
            override fun onServiceDisconnected(profile: Int) {
                d(" A2DP onServiceDisconnected : ")
                a2dp = null
            }

            override fun onServiceConnected(profile: Int, proxy: BluetoothProfile?) {
                d("A2DP onServiceConnected : ")
                a2dp = proxy as BluetoothA2dp
                // Raises the device priority before the reflective connect call, using the proxy
                // that was just stored.
                setPriority(device, 100)
                try {
                    // connect is looked up by reflection; any failure, including a missing method,
                    // is caught and printed.
                    val method = BluetoothA2dp::class.java.getMethod("connect", BluetoothDevice::class.java)
                    method.invoke(a2dp, device)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }, BluetoothProfile.A2DP)
    }


    /**
     * Lowers the priority to 0 and then calls disconnect reflectively. If the proxy has not
     * connected yet, a2dp is null, and the invoke call throws and is caught.
     */
    fun cutA2DP(device: BluetoothDevice) {
        setPriority(device, 0)
        try {
            val method = BluetoothA2dp::class.java.getMethod("disconnect", BluetoothDevice::class.java)
            method.invoke(a2dp, device)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    fun setPriority(device: BluetoothDevice, priority: Int) {
        // Does nothing while a2dp is null.
        a2dp?.let {
            // setPriority is a hidden API, so it is called via reflection
            try {
                val method = BluetoothA2dp::class.java.getMethod("setPriority", BluetoothDevice::class.java, Integer.TYPE)
                method.invoke(it, device, priority)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    override fun onStart() {
        super.onStart()
        BluetoothAdapter.getDefaultAdapter()
    }

    private fun requestPermission() {
        val rxPermissions = RxPermissions(this)
        // RxPermissions emits a single boolean that is true only when all four permissions are
        // granted.
        rxPermissions
                .request(Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.BLUETOOTH_ADMIN)
                .subscribe { granted ->
                    if (granted) {

                    } else {

                    }
                }
    }

    /**
     * Logs a running value every 100 ms, starting immediately. The value starts at d and grows by
     * 10 per tick, so with d = 0 the logs read 00:00, 00:10, 00:20 and so on.
     */
    private fun startDuration(d: Int) {
        var flag = d
        // Shutting down the old executor stops its periodic task, so two counters never log at
        // once.
        timer?.let {
            it.shutdown()
        }

        timer = Executors.newScheduledThreadPool(1).also {
            it.scheduleWithFixedDelay({
                d("flag = " + formatDuration(flag))
                flag += 10
            }, 0, 100, TimeUnit.MILLISECONDS)
        }
    }

    /** Formats a duration in seconds as [h:]mm:ss. */
    private fun formatDuration(time: Int): String {

        // Example: 3725 gives s = 5 and tm = 62, so m = 2 and h = 1, which formats as "1:02:05".
        // 65 gives "01:05", with no hour part.
        val s = time % 60
        val tm = time / 60
        val m = tm % 60
        val h = tm / 60
        return (if (h > 0) h.toString() + ":" else "") + (if (m < 10) "0$m" else m.toString()) + ":" + if (s < 10) "0$s" else s.toString()

    }


    private fun stopDuration() {
        // Stops the periodic task. The executor is left in the field, and startDuration replaces
        // it.
        timer?.let {
            it.shutdown()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending animation messages so the handler stops the loop and does not touch views
        // after the activity is destroyed.
        handler.removeCallbacksAndMessages(null)
    }


    /**
     * Logs 1 through 100, skipping multiples of 10, so it writes 90 lines.
     */
    fun testCotinue() {
        var i = 0
        while (i < 100) {
            i++
            if (i % 10 == 0) {

            } else {
                d("@@@@@$i")
            }
        }
    }


    var msessionId = 0
    var mfileId = 0


    fun testAvcEncode(file: File) {
    }

    val COMPRESSED_BYTE = 160

    /**
     * Decodes a CELT stream in 80-byte frames into 16-bit PCM and writes the samples to a .pcm
     * file in the same directory. The decoder must be initialised before any frame is decoded and
     * uninitialised after the last one.
     */
    fun testAvcDecode(file: File) {
        d("decode file = ${file.absolutePath}")
        val decoder = JniWrapper()
        val initId = decoder.celtDecodeInit()
        d("initId=$initId")

        val bufferSize = 80

        var out = File(file.parent, "1531711534_1.pcm")
        // Deleting first makes the append-mode stream below start from an empty file.
        if (out.exists()) {
            out.delete()
        }
        var oos = FileOutputStream(out.absolutePath, true)

        val cmp_data = ByteArray(bufferSize)
        val pcm_data = ShortArray(320)
        file.inputStream().use { input ->
            var len = input.read(cmp_data)
            // Runs until read returns -1 at end of file. A short final read still passes the full
            // 80-byte buffer, and the bytes that were not read are zero from the fill below.
            while (len > 0) {
                // The return value is the number of samples written into pcm_data, which holds up
                // to 320.
                val size = decoder.celtDecodeProc(cmp_data, pcm_data, bufferSize)
                d("decode pcm_data.size=$size")
                if (pcm_data != null) {
                    val tmp = ByteArray(size * 2)
                    // Each sample becomes 2 little-endian bytes, so a return of 160 samples writes
                    // 320 bytes.
                    ByteBuffer.wrap(tmp).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().put(pcm_data, 0, size)
                    oos.write(tmp)
                    oos.flush()
                }
                // Clearing both buffers keeps a short read or a short decode from carrying over
                // data from the previous frame.
                Arrays.fill(cmp_data, 0.toByte())
                Arrays.fill(pcm_data, 0.toShort())

                len = input.read(cmp_data)
            }
        }
        // The output is closed before the decoder is released. Both calls are skipped if reading
        // throws.
        oos.close()
        decoder.celtDecodeUninit()
    }

    private fun test() {

        // Decoding does file I/O, so it runs on a separate non-daemon thread rather than the main
        // thread.
        thread(isDaemon = false) {
            val avc = File(FileUtil.getAppPath(), "1531711534_1.avc")
            testAvcDecode(avc)
            d("decode done!!!")
        }

    }

    /**
     * Resolved on first access, which is the first bt_r8 click.
     */
    internal val sentenceDao: SentenceDao by lazy {
        MyDatabase.getInstance(application).sentenceDao()
    }

    val manager: StickManager by lazy {
        StickManager.getInstance()
    }

    val sessionDao: SessionDao by lazy {
        MyDatabase.getInstance(application).sessionDao()
    }

    var xx = 0.1f

    var source = 1472932

    val format = SimpleDateFormat("yyyy_MM_dd_HH:mm:ss")

    /**
     * Obtained eagerly when the activity is constructed, unlike the lazy DAOs above.
     */
    val service = TeemoService.getInstance()

}
