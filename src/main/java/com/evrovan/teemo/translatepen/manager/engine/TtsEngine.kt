/*
 * Wraps a SogouAsrTTSEngine that is built lazily on first access to engine, using the app version,
 * a hardware serial, audio format 2 and News personal info. DictationEngines.createTtsEngine calls
 * init() right after construction. init() sets a device-derived ID in AppConstant, then
 * initializes recognition, translation (retried once), online recognition and TTS, in that order.
 * The other methods forward audio, translation and synthesis requests to the engine, and release()
 * frees its engines.
 */
package com.evrovan.teemo.translatepen.manager.engine

import android.content.Context
import com.evrovan.speech.longasr.main.rmt.AppConstant
import com.evrovan.speech.main.SogouAsrTTSEngine
import com.evrovan.teemo.log.util.logWarn
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.util.DeviceInfo
import com.evrovan.teemo.translatepen.util.DeviceMark
import java.io.File

class TtsEngine(context: Context, callback: EngineCallbackLogger?) {

    /**
     * The serial is UserManager's snId, or, when that is null or empty, the ID that DeviceMark
     * resolves from four DeviceInfo values.
     */
    val engine: SogouAsrTTSEngine by lazy {
        var appVersion = ""
        var hardId = UserManager.getInstance().snId
        val pm = context.packageManager
        try {
            val pi = pm.getPackageInfo(context.packageName, 0)
            appVersion = pi.versionName
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val deviceId = DeviceInfo.getAndroidId(App.getApplication()!!)
        val imei = DeviceInfo.getImei(App.getApplication()!!)
        val imsi1 = DeviceInfo.getMacAddress3(App.getApplication()!!)
        val imsi2 = DeviceInfo.getImsi(App.getApplication()!!)
        val deviceMark = DeviceMark(deviceId, imei, imsi1, imsi2)
        val mSpeechImei = deviceMark.resolveUniqueId(App.getApplication()!!)
        if (hardId.isNullOrEmpty()) {
            hardId = mSpeechImei
        }
        logWarn("mSpeechImei $mSpeechImei")

        SogouAsrTTSEngine.Builder(callback, context)
            .setLanguageDirection("", "")
            .setAppVersion(appVersion)
            .setHardwareSN(hardId)
            .setAudioFormat(2)
            .setPersonalInfo(App.getInstance()!!.userId, RecordType.getWeight(RecordType.News), RecordType.getEnglishName(RecordType.News))
            .build()
    }

    fun setLanguageDirection2(from: String, to: String) {
        engine.setLanguageDirection(from, to)
    }

    /**
     * Computes the same device ID as the lazy engine block. When engine has not been accessed yet,
     * the uuid is set before the engine is built by the next call.
     */
    fun init() {
        val deviceId = DeviceInfo.getAndroidId(App.getApplication()!!)
        val imei = DeviceInfo.getImei(App.getApplication()!!)
        val imsi1 = DeviceInfo.getMacAddress3(App.getApplication()!!)
        val imsi2 = DeviceInfo.getImsi(App.getApplication()!!)
        val deviceMark = DeviceMark(deviceId, imei, imsi1, imsi2)
        val md5 = deviceMark.resolveUniqueId(App.getApplication()!!)
        AppConstant.setUuid(md5)
        engine.initAsrEngine()
        try {
            // a failed first attempt is retried once
            engine.initTranslation()
        } catch (e: Exception) {
            e.printStackTrace()
            // A second failure is not caught, so it leaves init() and skips the online recognition
            // and TTS steps below.
            engine.initTranslation()
        }
        engine.initOnlineAsr()

        engine.initTTSEngine()
        engine.setOnlineTTSParam(1.3f, 1.0f, 1.0f, 1)
    }

    /**
     * Set true by startRecognition; stop() and release() leave it unchanged.
     */
    var running = false

    fun startRecognition() {
        logWarn("")
        running = true
        engine.startAsr()
    }
    
    fun feedAudio(timestamp: Int, data: ShortArray) {
        engine.feedAudioData(timestamp, data)
    }
    
    fun stop() {
        logWarn("")
    }

    fun release() {
        engine.releaseAsrEngine() //释放Asr engine
        engine.releaseOfflineEngine()
        engine.releaseTTSOfflineEngine()//释放tts engine
    }
    
    fun startTranslation(text: String, callback: EngineCallbackLogger) {
        engine.startTranslationOnline(text, callback)
    }

    fun synthesize(text: String, file: File, callback: EngineCallbackLogger, outputFormat: String) {
        // The target file is passed as its parent directory, with a trailing slash appended, plus
        // its name.
        engine.startTTSOnline(text, file.parent + "/", file.name, callback, outputFormat)//开始语音合成（Tts合成
    }
}
