/*
 * Loads audio entries in the background and hands them to a listener on the main thread.
 * doInBackground queries all audio and the phone-record files, drops the phone records from the
 * full list, sorts both lists newest first, and returns the phone records followed by the
 * remaining audio. onPostExecute then passes that list through notifyLoaded to the listener.
 */
package com.evrovan.teemo.translatepen.business.filetrans.importoutermedia.pick

import android.content.Context
import android.os.AsyncTask
import com.evrovan.teemo.log.util.logDebug
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Collections

class AudioLoadTask(context: Context, private var listener: AudioLoadListener?) : AsyncTask<Void, Void, List<MediaStoreAudioEntity>>() {

    /**
     * Held weakly so a pending task does not keep the context alive; if it is gone, the task
     * returns an empty list.
     */
    private val contextRef: WeakReference<Context> = WeakReference(context)
    lateinit var mMediaStoreAudioEntities: ArrayList<MediaStoreAudioEntity>

    override fun doInBackground(vararg params: Void): List<MediaStoreAudioEntity> {
        val ctx: Context = contextRef.get() ?: run {
            mMediaStoreAudioEntities = ArrayList<MediaStoreAudioEntity>()
            logDebug("debug_ang", "doInBackground: size : "+mMediaStoreAudioEntities.size)
            return mMediaStoreAudioEntities
        }
        mMediaStoreAudioEntities = MediaStoreAudioQuery(ctx).queryAllAudio()
        val phoneRecordList = MediaStoreAudioQuery(ctx).getPhoneRecordFiles(ctx)
        logDebug("getPhoneRecordFiles : mMediaStoreAudioEntities.size = ${mMediaStoreAudioEntities.size},phoneRecordList = ${phoneRecordList.size}")
        // Relies on entity equality: each general entry equal to a phone record is removed, so it
        // does not appear twice.
        mMediaStoreAudioEntities.removeAll(phoneRecordList)
        Collections.sort(
                mMediaStoreAudioEntities,
                NewestFirstComparator
        )
        Collections.sort(
                phoneRecordList,
                NewestFirstListComparator
        )
        // Phone records come first; for example, records [r2, r1] plus others [a3, a1] give [r2,
        // r1, a3, a1].
        phoneRecordList.addAll(mMediaStoreAudioEntities)
        logDebug("getPhoneRecordFiles : doInBackground: size : "+phoneRecordList.size)
        return phoneRecordList
    }

    override fun onPostExecute(result: List<MediaStoreAudioEntity>) {
        notifyLoaded(result)
    }

    protected fun notifyLoaded(mediaStoreAudioEntities: List<MediaStoreAudioEntity>) {
        super.onPostExecute(mediaStoreAudioEntities)
        listener?.onAudioLoaded(mediaStoreAudioEntities)
    }
}
