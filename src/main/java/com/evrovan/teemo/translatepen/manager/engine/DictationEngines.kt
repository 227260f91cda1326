/*
 * Builds configured DictationProcessManager instances, and a ready TtsEngine, from one shared
 * companion object. When the class is first initialized, three butteroil data files are copied
 * from assets into the directory from FileUtils2.getModeDir(). Each manager factory collects the
 * app version name, an application metadata value, a hardware serial with a fallback, and a stored
 * token, then chains builder settings and registers the given listener before returning.
 * createManager differs from the other two in work mode, protocol type and language area, and
 * createButteroilManager adds the butteroil path to what createSpeechManager sets.
 */
package com.evrovan.teemo.translatepen.manager.engine

import android.content.Context
import android.content.pm.PackageManager
import com.evrovan.speech.longasr.main.IDictationProcessListener
import com.evrovan.speech.longasr.main.imple.DictationProcessManager
import com.evrovan.speech.longasr.util.CommonSharedPreference
import com.evrovan.speech.longasr.util.FileUtils
import com.evrovan.teemo.bluetooth.penconfig.PenConfig
import com.evrovan.teemo.bluetooth.penconfig.PenConfigFactory
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.manager.StickManager
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.util.FileUtils2
import java.io.File

class DictationEngines {

    companion object {

        /**
         * Runs once, before penConfig is assigned and before any factory body can run, so the
         * butteroil files are on disk by the time a builder is given their directory;
         * App.getApplication()!! throws if the application is not yet set.
         */
        init {
            val modeDir = FileUtils2.getModeDir()
            val modeDataFile1 = File(modeDir, "butteroil_data_a")
            val modeDataFile2 = File(modeDir, "butteroil_data_b")
            val modeDataFile3 = File(modeDir, "butteroil_data_c")
            FileUtils.AssetToSD(App.getApplication()!!.applicationContext, "butteroil/butteroil_data_a", modeDataFile1.path)
            FileUtils.AssetToSD(App.getApplication()!!.applicationContext, "butteroil/butteroil_data_b", modeDataFile2.path)
            FileUtils.AssetToSD(App.getApplication()!!.applicationContext, "butteroil/butteroil_data_c", modeDataFile3.path)
        }

        @JvmStatic
        val penConfig: PenConfig = PenConfigFactory.createConfig()

        /**
         * Uses work mode 0 and protocol type 2 with the given language code. recordType, Common by
         * default, selects the weight and English name sent as personal info. Non-speech sound
         * detection follows UserManager's isLaughApplauseRecognize flag, and speaker detection is
         * always on.
         */
        fun createManager(
            context: Context,
            callback: IDictationProcessListener,
            languageCode: String,
            recordType: RecordType = RecordType.Common
        ): DictationProcessManager {
            // Both stay empty if the lookups below throw; failures are only printed, so the build
            // still proceeds.
            var appVersion = ""
            var appId = ""
            val hardId = StickManager.getSn()
            val pm = context.packageManager
            try {
                val pi = pm.getPackageInfo(context.packageName, 0)
                appVersion = pi.versionName
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                val appInfo = pm.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                // metaData is null when the manifest declares no meta-data, and the call then
                // throws, leaving appId empty through the catch.
                appId = appInfo.metaData.getString("") ?: ""

            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The stick serial is preferred; UserManager's snId is used only when it is empty.
            val hardSn = if (hardId.isEmpty()) {
                UserManager.getInstance().snId
            } else hardId
            // Reads RMT_TOKEN from shared preferences, with an empty default when nothing is
            // stored.
            val token = CommonSharedPreference.getInstance(context).getString("RMT_TOKEN", "")
            return DictationProcessManager.newBuilder(System.currentTimeMillis(), context)
                .setArea(0, languageCode, "")
                .setApiVersion(1920)
                .setAppid(appId)
                .setHardwareSN(hardSn)
                .setAppVersion(appVersion)
                .setAudioSource(2, "")
                .setHardwareGeneration(penConfig.channelCount)
                .setAudioToServerFormat(2)
                .setButteroilSrcPath(FileUtils2.getModeDir().path)
                .setProtocolType(2)
                .setWorkMode(0)
                .setToken(token)
                .setEnableNonSpeechSoundDetection(UserManager.getInstance().isLaughApplauseRecognize)
                .setEnableSpeakerDetection(true)
                .setPersonalInfo(App.getInstance()!!.userId, RecordType.getWeight(recordType), RecordType.getEnglishName(recordType))
                .build().apply {
                    // Registering inside apply keeps the built manager as the return value,
                    // already wired to the callback.
                    registerDictationProcessListener(callback)
                }
        }

        /**
         * Returns an engine on which init() has already run. An exception that init() does not
         * catch reaches the caller.
         */
        fun createTtsEngine(context: Context, callback: EngineCallbackLogger): TtsEngine {
            return TtsEngine(context, callback).apply {
                init()
            }
        }

        /**
         * Collects identity the same way as createManager, but passes the numeric lang to setArea,
         * uses work mode 1 and protocol type 1, and sets no butteroil path or detection options.
         * Personal info always comes from RecordType.Speech.
         */
        fun createSpeechManager(
            context: Context,
            lang: Int,
            callback: IDictationProcessListener
        ): DictationProcessManager {
            var appVersion = ""
            var appId = ""
            val hardId = StickManager.getSn()
            val pm = context.packageManager
            try {
                val pi = pm.getPackageInfo(context.packageName, 0)
                appVersion = pi.versionName
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                val appInfo = pm.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                appId = appInfo.metaData.getString("") ?: ""

            } catch (e: Exception) {
                e.printStackTrace()
            }
            val hardSn = if (hardId.isEmpty()) {
                UserManager.getInstance().snId
            } else hardId
            val srcLanguageCode = if (lang == 0) "" else ""
            val dstLanguageCode =  if (lang == 0)  "" else ""
            val token = CommonSharedPreference.getInstance(context).getString("RMT_TOKEN", "")
            return DictationProcessManager.newBuilder(System.currentTimeMillis(), context)
                .setArea(lang, srcLanguageCode, dstLanguageCode)
                .setApiVersion(1920)
                .setAppid(appId)
                .setHardwareSN(hardSn)
                .setAppVersion(appVersion)
                .setAudioSource(2, "")
                .setHardwareGeneration(penConfig.channelCount)
                .setAudioToServerFormat(2)
                .setWorkMode(1)
                .setProtocolType(1)
                .setToken(token)
                .setPersonalInfo(App.getInstance()!!.userId, RecordType.getWeight(RecordType.Speech), RecordType.getEnglishName(RecordType.Speech))
                .build().apply {
                    registerDictationProcessListener(callback)
                }
        }

        /**
         * Same settings as createSpeechManager, plus the butteroil directory filled by the
         * companion init block.
         */
        fun createButteroilManager(
            context: Context,
            lang: Int,
            callback: IDictationProcessListener
        ): DictationProcessManager {
            var appVersion = ""
            var appId = ""
            val hardId = StickManager.getSn()
            val pm = context.packageManager
            try {
                val pi = pm.getPackageInfo(context.packageName, 0)
                appVersion = pi.versionName
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                val appInfo = pm.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                appId = appInfo.metaData.getString("") ?: ""

            } catch (e: Exception) {
                e.printStackTrace()
            }
            val hardSn = if (hardId.isEmpty()) {
                UserManager.getInstance().snId
            } else hardId
            val token = CommonSharedPreference.getInstance(context).getString("RMT_TOKEN", "")
            val srcLanguageCode = if (lang == 0) "" else ""
            val dstLanguageCode =  if (lang == 0)  "" else ""
            return DictationProcessManager.newBuilder(System.currentTimeMillis(), context)
                .setArea(lang, srcLanguageCode, dstLanguageCode)
                .setApiVersion(1920)
                .setAppid(appId)
                .setHardwareSN(hardSn)
                .setAppVersion(appVersion)
                .setAudioSource(2, "")
                .setButteroilSrcPath(FileUtils2.getModeDir().path)
                .setWorkMode(1)
                .setHardwareGeneration(penConfig.channelCount)
                .setAudioToServerFormat(2)
                .setProtocolType(1)
                .setToken(token)
                .setPersonalInfo(App.getInstance()!!.userId, RecordType.getWeight(RecordType.Speech), RecordType.getEnglishName(RecordType.Speech))
                .build()
                .apply {
                    registerDictationProcessListener(callback)
                }
        }
    }

}
