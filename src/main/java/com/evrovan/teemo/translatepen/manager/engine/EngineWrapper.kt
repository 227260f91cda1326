/*
 * Wraps one speech engine that is built lazily on first use and set up for Chinese to English with
 * this device's identifiers, app version and hardware serial. init registers a token listener with
 * the shared TokenHandler and brings up ASR, translation, online ASR and TTS. Each fetched token
 * reruns ASR initialisation, and each network change is passed to the engine. The expected order
 * is init, then start, feed and stop for recognition, translate and tts for online text work, and
 * release at the end, which unregisters the listener.
 */
package com.evrovan.teemo.translatepen.manager.engine

import android.content.Context
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.security.ProviderInstaller
import com.evrovan.speech.main.SogouAsrTTSEngine
import com.evrovan.teemo.k.util.w
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.util.DeviceUtil
import com.evrovan.teemo.translatepen.util.IMEMark
import java.io.File
import kotlin.concurrent.thread

class EngineWrapper(context: Context, callback: TRListener?) {
    /**
     * Built on the first access from any method. If the package version cannot be read, ver stays
     * empty and the engine is still built.
     */
    val engine: SogouAsrTTSEngine by lazy {
        var ver = ""
        var sn = UserManager.getInstance().sn
        val manager = context.packageManager
        try {
            val info = manager.getPackageInfo(context.packageName, 0)
            ver = info.versionName

        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Throws if the application object has not been set yet.
        val app = App.application!!
        val mark = IMEMark(DeviceUtil.getAndroidId(app),DeviceUtil.getDeviceId(app),
                DeviceUtil.getMacAddr(app), DeviceUtil.getImsi(app))
        val speechImei = mark.getSpeechImei(app)

        // Fall back to the speech IMEI when no hardware serial number is known
        if (sn.isNullOrEmpty()) {
            sn = speechImei
        }
        w("mSpeechImei $speechImei")
        val engine = SogouAsrTTSEngine.Builder(callback, context)
                .setLanguageDirection("zh", "en")
                .setIMEI(speechImei)
                .setAppVersion(ver.toString())
                .setHardwareSN(sn)
                .setExternalVadEnabled(false)
                .build()
        engine
    }

    fun setLanguageDirection(from: String, to: String) {
        engine.setLanguageDirection(from, to)
    }

    fun init() {
        // Runs on its own thread and is not joined, so the engine setup below proceeds at once.
        // Play Services errors are only printed.
        thread {
            try {
                ProviderInstaller.installIfNeeded(App.application)
            } catch (e: GooglePlayServicesRepairableException) {
                e.printStackTrace()
            } catch (e: GooglePlayServicesNotAvailableException) {
                e.printStackTrace()
            }
        }
        // From here on, each token fetched by TokenHandler calls initAsrEngine again through
        // tokenListener.
        TokenHandler.getInstance().regEngine(tokenListener);
        engine.initAsrEngine()
        engine.initTranslation()
        engine.initOnlineAsr()
        engine.initTTSEngine()
        engine.setOnlineTTSParam(2f, 1f, 1f, 1)
    }

    /**
     * Only start writes this flag in this class.
     */
    var isWorking = false

    fun start() {
        w("")
        isWorking = true
        engine.startAsr()
    }

    /**
     * Audio is forwarded unchanged with its caller-chosen package id.
     */
    fun feed(packageId: Int, data: ShortArray) {
        engine.feedAudioData(packageId, data)
    }

    fun stop() {
        w("")
        engine.stopAsr()
    }

    fun release() {
        TokenHandler.getInstance().unregEngine(tokenListener);
        engine.releaseAsrEngine()
        engine.releaseOfflineEngine()
        engine.releaseTTSOfflineEngine()
    }

    fun translate(text: String, callback: TRListener) {
        engine.startTranslationOnline(text, callback)
    }

    fun tts(text: String, file: File, callback: TRListener, outputFormat: String = "wav") {
        // The File is split into its directory with a trailing slash and its bare name, e.g.
        // /sdcard/out/a.wav becomes "/sdcard/out/" and "a.wav".
        engine.startTTSOnline(text, file.parent + "/", file.name, callback, outputFormat)
    }

    /**
     * Read only when a callback fires, by which time the lazy engine is resolved on demand.
     * onNetworkChanged passes false on every change, whatever the new network state.
     */
    private val tokenListener = object: TokenHandler.TokenListener {
        override fun onTokenGet() {
            engine.initAsrEngine();
        }

        override fun onNetworkChanged() {
            engine.notifyNetworkStatus(false);
        }
    }
}
