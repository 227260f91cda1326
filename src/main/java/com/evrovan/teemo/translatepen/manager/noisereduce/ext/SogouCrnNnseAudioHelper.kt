/*
 * Singleton that sets up the NNSE denoise decoder each time a listener is registered. It swaps in
 * a fresh decoder, copies the model files into the app's external "denoise" folder when any is
 * missing, and then runs decoder init on a background thread. The result goes both to the
 * InitCallback and to initState, which moves from IDLE to SUCCESS or ERROR.
 */
package com.evrovan.teemo.translatepen.manager.noisereduce.ext

import android.arch.lifecycle.MutableLiveData
import com.evrovan.speech.nnse.decoder.NnseDecoder
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.util.FileUtils2
import com.evrovan.teemo.translatepen.util.ThreadUtil
import java.io.File

object SogouCrnNnseAudioHelper: NoiseHelperBase() {

    enum class State{
        IDLE, SUCCESS, ERROR
    }

    private lateinit var decoder: NnseDecoder

    override fun setListener(listener: InitCallback?) {
        super.setListener(listener)
        // A new LiveData is created on every call, so observers of an earlier instance receive no
        // further states.
        initState = MutableLiveData()
        initState.postValue(State.IDLE)

        // A decoder left from an earlier call is released before the field is replaced.
        if (::decoder.isInitialized) decoder.release()
        decoder = NnseDecoder()
        // The background task uses this captured instance, so if setListener runs again in the
        // meantime, the task still inits or releases its own decoder.
        val current = decoder
        val externalFilesDir = App.getApplication()!!.getExternalFilesDir("denoise")
        val sdPath = externalFilesDir?.absolutePath
        if (sdPath != null){
            val conf = File("$sdPath${File.separator}nnse.conf")
            val mdl = File("$sdPath${File.separator}nnse.conf.crn.nnet.scale.bin")
            val ms = File("$sdPath${File.separator}nnse.conf.ms.bin")
            // copy the model files from the assets when any of them is missing
            if (!conf.exists() || !mdl.exists() || !ms.exists()){
                FileUtils2.copyAssetFiles(App.getApplication()!!,"denoise",sdPath)
            }
        }

        // With no external files directory, setup stops here with a failure and the ready flag is
        // left unchanged.
        if (sdPath == null){
            logDebug(this, "找不到模型文件")
            listener?.onFailure()
            initState.postValue(State.ERROR)
            return
        }

        ThreadUtil.runInBackground {
            val startTimeStamp = System.currentTimeMillis()

            logDebug(this@SogouCrnNnseAudioHelper, "test_memo_init")
            val result = current.init(sdPath)
            // When the callback is null or no longer active, the result is not reported and the
            // freshly initialised decoder is released.
            if (listener != null && listener.isActive()){
                // A nonzero init result counts as failure, and ready becomes true only on a zero
                // result.
                if (result != 0) {
                    listener.onFailure()
                    initState.postValue(State.ERROR)
                } else{
                    setReady(true)
                    initState.postValue(State.SUCCESS)
                    listener.onSuccess()
                }
            }else{
                logDebug(this@SogouCrnNnseAudioHelper, "test_memo_observer_die_release_mem")
                current.release()
            }

            val spendTime = System.currentTimeMillis() - startTimeStamp
            logDebug(this@SogouCrnNnseAudioHelper, "降噪初始化sdk耗时：${spendTime}")
        }
    }

    /**
     * Requires setListener to have run at least once, because the decoder is lateinit.
     */
    override fun reset() {
        decoder.reset()
    }
}
