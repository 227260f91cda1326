/*
 * Builds speech engines for long dictation, simultaneous interpretation, a token-carrying
 * simultaneous variant and a short-form wrapper. On first use of the companion, its init block
 * copies three butteroil asset files into FileUtil.getModePath(), and the long and RMT builders
 * point the engine there through setButteroilSrcPath. Each DictationProcessManager builder reads
 * the app's version name and the appID meta-data entry. It takes the hardware serial from
 * StickManager or else from UserManager, sets the shared builder options, and registers the given
 * callback before returning the built manager. The three builders differ only in area, work mode,
 * protocol type, butteroil path and token.
 */
package com.evrovan.teemo.translatepen.manager.engine

import android.content.Context
import android.content.pm.PackageManager

import com.evrovan.speech.longasr.main.IDictationProcessListener
import com.evrovan.speech.longasr.main.imple.DictationProcessManager
import com.evrovan.speech.longasr.util.FileUtils
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.manager.StickManager
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.util.FileUtil

import java.io.File

class EngineFactory {
    companion object {
        /**
         * Runs once, when the companion is first loaded and before any factory method runs.
         * App.app must already be set, or the !! throws and the class fails to initialize.
         */
        init {
            val modePath = FileUtil.getModePath()
            val butteroil_data_a = File(modePath, "butteroil_data_a")
            val butteroil_data_b = File(modePath, "butteroil_data_b")
            val butteroil_data_c = File(modePath, "butteroil_data_c")
            FileUtils.AssetToSD(App.app!!.applicationContext, "butteroil/butteroil_data_a", butteroil_data_a.path)
            FileUtils.AssetToSD(App.app!!.applicationContext, "butteroil/butteroil_data_b", butteroil_data_b.path)
            FileUtils.AssetToSD(App.app!!.applicationContext, "butteroil/butteroil_data_c", butteroil_data_c.path)
        }

        /**
         * isTR2 defaults to true, which maps to hardware generation 1; false gives 2.
         */
        fun forLong(context: Context, callback: IDictationProcessListener, isTR2: Boolean = true): DictationProcessManager {
            var vname = ""
            var appid = ""
            val sn = StickManager.getSn()
            val em = context.packageManager
            // If the package lookup throws, the exception is printed, vname stays empty, and the
            // build still goes ahead.
            try {
                val info = em.getPackageInfo(context.packageName, 0)
                vname = info.versionName
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Reads the appID from manifest meta-data. Any exception here, for instance when the
            // application has no meta-data bundle, is printed and appid stays empty.
            try {
                val info = em.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                appid = info.metaData.getString("com.evrovan.speech.trsdk-appID")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            var id = sn
            // An empty serial from StickManager falls back to the one held by UserManager; the
            // fallback value is not checked for emptiness.
            if (id.isEmpty()) {
                id = UserManager.getInstance().sn
            }
            // Long dictation: area fixed to 0 with empty strings, work mode 0, protocol type 0,
            // and the butteroil files copied by the init block.
            var manager = DictationProcessManager.newBuilder(System.currentTimeMillis(), context).setArea(0, "", "").setApiVersion(0x780).setAppid(appid).setHardwareSN(id).setAppVersion(vname)
                    .setAudioSource(2, "").setHardwareGeneration(if (isTR2) 1 else 2)
                    .setButteroilSrcPath(FileUtil.getModePath().path).setProtocolType(0).setAudioToServerFormat(1).setWorkMode(0).build()
            // The callback is registered before the manager is returned, so the caller gets a
            // manager already wired to its listener.
            manager.registerDictationProcessListener(callback)
            return manager
        }

        fun forShort(context: Context, callback: TRListener): EngineWrapper {
            // init() runs on the new wrapper inside apply, so callers receive it already
            // initialized.
            return EngineWrapper(context, callback).apply { init() }
        }

        fun forSimultaneous(context: Context, area: Int, callback: IDictationProcessListener, isTR2: Boolean = true): DictationProcessManager {
            var vname = ""
            var appid = ""
            val sn = StickManager.getSn()
            val em = context.packageManager
            try {
                val info = em.getPackageInfo(context.packageName, 0)
                vname = info.versionName
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                val info = em.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                appid = info.metaData.getString("com.evrovan.speech.trsdk-appID")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            var id = sn
            if (id.isEmpty()) {
                id = UserManager.getInstance().sn
            }
            // Simultaneous mode: caller-chosen area, work mode 1 and protocol type 0. Unlike the
            // other two builders, it sets no butteroil path.
            val manager = DictationProcessManager.newBuilder(System.currentTimeMillis(), context).setArea(area, "", "").setApiVersion(0x780).setAppid(appid).setHardwareSN(id).setAppVersion(vname)
                    .setAudioSource(2, "")
                    .setHardwareGeneration(if (isTR2) 1 else 2)
                    .setAudioToServerFormat(1)
                    .setWorkMode(1)
                    .setProtocolType(0)
                    .build()
            manager.registerDictationProcessListener(callback)
            return manager
        }

        fun forRMTSimultaneous(context: Context, area: Int, callback: IDictationProcessListener, isTR2: Boolean = true): DictationProcessManager {
            var vname = ""
            var appid = ""
            val sn = StickManager.getSn()
            val em = context.packageManager
            try {
                val info = em.getPackageInfo(context.packageName, 0)
                vname = info.versionName
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                val info = em.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                appid = info.metaData.getString("com.evrovan.speech.trsdk-appID")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            var id = sn
            if (id.isEmpty()) {
                id = UserManager.getInstance().sn
            }
            // Token from UserManager, passed to the builder unchanged.
            var token = UserManager.getInstance().token
            // Same options as forSimultaneous except protocol type 1, the butteroil path and the
            // user token.
            var manager = DictationProcessManager.newBuilder(System.currentTimeMillis(), context).setArea(area, "", "").setApiVersion(0x780).setAppid(appid).setHardwareSN(id).setAppVersion(vname)
                    .setAudioSource(2, "")
                    .setButteroilSrcPath(FileUtil.getModePath().path)
                    .setAudioToServerFormat(1)
                    .setWorkMode(1)
                    .setProtocolType(1)
                    .setHardwareGeneration(if (isTR2) 1 else 2)
                    .setToken(token)
                    .build()
            manager.registerDictationProcessListener(callback)
            return manager
        }
    }
}
