/*
 * Starts an AudioLoadTask on the shared thread pool when the pick dialog shows, cancels it when
 * the dialog hides, and posts the list the task reports to resultData for observers.
 */
package com.evrovan.teemo.translatepen.business.filetrans.importoutermedia.pick

import android.arch.lifecycle.MutableLiveData
import android.content.Context
import android.os.AsyncTask
import com.evrovan.teemo.translatepen.business.filetrans.lifecycle.MediaPickCallback

class MediaStoreAudioLoader(private val context: Context) : MediaPickCallback, AudioLoadListener {
    override fun onDialogShown() {
        scanTask = AudioLoadTask(context, this)
        scanTask!!.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
    }

    override fun onDialogHidden() {
        scanTask?.cancel(true)
    }

    override fun onAudioLoaded(audioList: List<MediaStoreAudioEntity>) {
        resultData.postValue(audioList)
    }

    /**
     * Holds the latest task so onDialogHidden can cancel it.
     */
    private var scanTask: AudioLoadTask? = null

    val resultData = MutableLiveData<List<MediaStoreAudioEntity>>()
}
