/*
 * Applies a fetched remote session against the versions the local Cloud row held when the request
 * was sent, and picks which files the service downloads with the task's listener. Content and
 * voice are each downloaded when the remote version is higher or the row is still CloudStatus.New.
 * The ext.json and mp3 files are downloaded whenever they are missing locally. Metadata, when
 * present, updates the session summary and the stored metadata.
 */
package com.evrovan.teemo.translatepen.manager

import com.google.gson.Gson
import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.bean.MetaData
import com.evrovan.teemo.translatepen.bean.RemoteCloud
import com.evrovan.teemo.translatepen.room.Cloud
import com.evrovan.teemo.translatepen.room.CloudStatus

class GetCloudSessionSuccess(private val task: GetCloudSessionTask,
                             private val tmpContentVersion: Long,
                             private val tmpVoiceVersion: Long,
                             private val cloud: Cloud
) : Function1<RemoteCloud, Unit> {
    override fun invoke(it: RemoteCloud) {
        task.service.d("getCloudSession success, json = ${it.contentVersion} vs.${tmpContentVersion}," +
                "spx = ${it.voiceVersion} vs.${tmpVoiceVersion} ")
        // A null remote version counts as 0. With a stored version of 3 and a remote null, nothing
        // is fetched here unless the row is New.
        if((it.contentVersion?:0) > tmpContentVersion || cloud.status == CloudStatus.New) {
            when {
                // With no content id, no json is fetched; only a fullTransStatus of 2069 leads to
                // a RecognizeManager post for this session.
                it.contentId.isNullOrEmpty() -> if(it.fullTransStatus == 2069)
                    RecognizeManager.INSTANCE.post(2, cloud.remoteId)
                else -> {
                    task.service.downloadFile(it, task.listener, "json")
                    task.listener.contentVersion = it.contentVersion
                }
            }
            // Once new content is handled, any pending retransmission entries for the session are
            // dropped, and the listener is flagged with clearRetransmission = 1.
            val reTransmissionList = task.service.retransmissionDao.getRetransmissions(App.app?.userId, it.remoteId)
            if (!reTransmissionList.isEmpty()) {
                task.service.retransmissionDao.removeBySessionId(App.app?.userId, it.remoteId)
                task.listener.clearRetransmission = 1
            }
        }
        if(!FileCenter.getSessionExtText(App.app?.userId, cloud.remoteId).exists()) task.service.downloadFile(it, task.listener, "ext.json")
        if((it.voiceVersion?:0) > tmpVoiceVersion || cloud.status == CloudStatus.New) {
            task.service.downloadFile(it, task.listener, "avc")
            task.listener.voiceVersion = it.voiceVersion
        }
        if(!FileCenter.getCompleteMp3(App.app?.userId, cloud.remoteId).exists()) task.service.downloadFile(it, task.listener, "mp3")
        // The metadata must parse as MetaData, because its summary is written to the session
        // before the raw string is stored.
        if (!it.metadata.isNullOrEmpty()) {
            val metaData = Gson().fromJson<MetaData>(it.metadata, MetaData::class.java)
            task.service.sessionDao.updateSummary(App.app?.userId, task.session.remoteId, metaData.summary)
            task.service.cloudDao.updateMetadata(App.app?.userId, task.session.remoteId, it.metadata!!)
        }
        task.service.exceptionToast.postValue(null)
    }

}
