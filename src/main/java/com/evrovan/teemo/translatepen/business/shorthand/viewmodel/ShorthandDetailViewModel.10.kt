package com.evrovan.teemo.translatepen.business.shorthand.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.bean.EmptyAudioData
import com.evrovan.teemo.translatepen.bean.NonSpeechSoundType
import com.evrovan.teemo.translatepen.business.pay.GetAssetRequest
import com.evrovan.teemo.translatepen.business.pay.PayApi
import com.evrovan.teemo.translatepen.business.pay.PayUtils
import com.evrovan.teemo.translatepen.business.pay.RightCheckHelper
import com.evrovan.teemo.translatepen.business.shorthand.view.EmphasisData
import com.evrovan.teemo.translatepen.business.shorthand.view.ExportType
import com.evrovan.teemo.translatepen.manager.RecordManager
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.room.Emphasis
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SoundInfo
import com.evrovan.teemo.translatepen.room.TransferStatus
import com.evrovan.teemo.translatepen.util.ThreadUtil
import com.evrovan.teemo.translatepen.util.TimeUtils
import java.io.File
import java.lang.reflect.Type

class ShorthandDetailViewModel(application: Application) : AndroidViewModel(application) {
    companion object {}

    enum class SmartPlayInterestsState(val status: Int) {
        VIP_NORMAL(0),
        VIP_DUE(1),
        TRIAL_VIP_NORMAL(2),
        TRIAL_VIP_DUE(3),
        TRIAL_VIP_CAN_APPLY(4),
        NOT_DOWNLOAD_OR_TRANS(5),
        SERVER_ERROR(6)
    }

    lateinit var session: Session

    val rightCheckHelper = RightCheckHelper()

    private var emptyAudioDatas: ArrayList<EmptyAudioData>? = null
    private var markIndexes:ArrayList<Int>? = null
    private var playbackPosition                     = 0L
    private var emphasisTimes                = arrayListOf<Int>()
    private val audioInfos                      = arrayListOf<AudioInfo>()

    fun computeEmptyAudio(finish: () -> Unit) {
        ThreadUtil.runInBackground {
            val allSentences= getSentenceDao().getSentencesBySession(App.app()?.userId!!, session.remoteId)
            val record = getRecordDao().getRecord(App.app()?.userId!!, session.remoteId)
            if (!allSentences.isNullOrEmpty() && record != null) {
                val hotMode = record.currentSpeaker > 1
                //检测言语空挡
                if (emptyAudioDatas?.isNotEmpty() == true) {
                    return@runInBackground
                }
                emptyAudioDatas = ArrayList()
                var index = -1
                for (i in 0 until allSentences.size) {
                    if (i == 0)
                        emptyAudioDatas!!.add(EmptyAudioData(0, allSentences[0].startAt))
                    if (i < allSentences.size - 1) {
                        val startTime = allSentences[i + 1].startAt
                        val endTime = allSentences[i].endAt
                        if (hotMode) {
                            if (i < index) continue
                            val diff = startTime - endTime
                            if (diff < 0) {//自然段机制下的id合并情况
                                for (j in i + 2 until allSentences.size) {
                                    val endAt = allSentences[j].endAt
                                    val diff2 = endAt - endTime
                                    if (diff2 > 0) {
                                        if (allSentences[j].startAt - endTime > 1000) {
                                            emptyAudioDatas!!.add(EmptyAudioData(endTime, allSentences[j].startAt))
                                            index = j
                                        }
                                        break
                                    }
                                }
                            } else if (diff > 1000) {//与后句大于1s没算空挡
                                emptyAudioDatas!!.add(EmptyAudioData(endTime, startTime))
                            }
                        } else {
                            //没有人热点情况
                            if (startTime - endTime > 1000) {
                                emptyAudioDatas!!.add(EmptyAudioData(endTime, startTime))
                            }
                        }
                    }
                }
                //判断最后一句到结尾的空挡
                emptyAudioDatas!!.add(
                        EmptyAudioData(
                                allSentences[allSentences.size - 1].endAt,
                                totalDuration - 1L
                        )
                )

                playbackPosition = 0
                emptyAudioDatas?.forEach {
                    playbackPosition  += (it.seekAt - it.checkPointAt)
                }
                finish()
            }
        }
    }

    val totalDuration: Int
        get() {
            val defaultDuration = session.duration ?: 0
            return if (audioInfos.isEmpty()) {
                defaultDuration
            } else {
                audioInfos.last().let {
                    it.duration2
                }
            }
        }

    fun buildMarkIndexes() {
        if (markIndexes?.isNotEmpty() == true) {
            return
        }
        markIndexes = ArrayList()
        emptyAudioDatas?.forEach {
            // 空挡起止时间对齐到500ms刻度
            val checkTime = it.checkPointAt + (500 - it.checkPointAt % 500)
            val endTime = it.seekAt - it.seekAt % 500
            (checkTime..endTime step 500).forEach {
                markIndexes!!.add(it.toInt() / 500)
            }
        }
    }

    fun getMarkIndexes():List<Int> {
        return ArrayList<Int>(markIndexes)
    }

    fun formatDuration():String {
        return if (playbackPosition > 60000) {
             "${playbackPosition / 1000 / 60}${TimeUtils.getString(R.string.minute)}" }
        else if (playbackPosition > 0) {
            "${playbackPosition / 1000}${TimeUtils.getString(R.string.second)}"
        } else {
            "0${TimeUtils.getString(R.string.second)}"
        }
    }

    private fun requestCompressEmptyAsset(checkResult: (Int) -> Unit) {
        PayApi.requestAsset(
                GetAssetRequest(mutableListOf("GT_COMPRESS_EMPTY"), false),
                { response -> checkResult(response.status) },
                { _ -> checkResult(SmartPlayInterestsState.SERVER_ERROR.status) })
    }

    val isLocalAndTransferred: Boolean
        get() {
            if (session.localStatus != 1) {
                return false
            }
            return session.transferStatus == TransferStatus.Transferred
        }

    fun registerSmartPlaySession():Boolean {
        if (!isLocalAndTransferred) {
            return false
        }

        if (session.smartPlaySwitch == 1) {
            return false
        }

        if (playbackPosition < 300000) {
            return false
        }

        val hintedRemoteIdsJSON = UserManager.getInstance().hintedRemoteIds
        try {
            if (hintedRemoteIdsJSON.isNullOrEmpty()) {
                val hintedIds = listOf(session.remoteId)
                UserManager.getInstance().hintedRemoteIds = Gson().toJson(hintedIds)
                return true
            } else {
                val hintedIds = Gson().fromJson(hintedRemoteIdsJSON, Array<Int>::class.java).toMutableList()
                if (hintedIds.size >= 3) {
                    return false
                }

                if (hintedIds.any { t -> t == session.remoteId } ) {
                    return false
                }

                hintedIds.add(session.remoteId)
                UserManager.getInstance().hintedRemoteIds = hintedIds.toString()
                return true
            }
        } catch ( e: Exception) {
            // do nothing
        }
        return false
    }

    val playbackTime:Long
        get() {
            return playbackPosition
        }

    fun checkSmartPlayInterests(checkResult: (Int) -> Unit) {
        if (!isLocalAndTransferred) {
            checkResult(SmartPlayInterestsState.NOT_DOWNLOAD_OR_TRANS.status)
            return
        }

        requestCompressEmptyAsset(checkResult)
    }

    // mode 1: 位置在空挡起点前后300ms内；mode 2: 位置落在空挡之中
    private fun findEmptyAudioData(position: Int, mode: Int): EmptyAudioData? {
        if (emptyAudioDatas.isNullOrEmpty()) {
            return null
        }
        for (i in 0 until emptyAudioDatas!!.size) {
            val data = emptyAudioDatas!![i]
            if (data != null) {
                if (mode == 1) {
                    val diff = data.checkPointAt - position
                    if (diff > -300 && diff < 300) {
                        return data
                    }
                } else if (mode == 2) {
                    val pos = position.toLong()
                    if (pos > data.checkPointAt && pos < data.seekAt) {
                        return data
                    }
                }
            }
        }
        return null
    }

    fun skipEmptyAudio(position: Int, mode: Int) {
        if (session.smartPlaySwitch != 1) {
            return
        }
        val data = findEmptyAudioData(position, mode)
        if (data != null) {
            seek(data.seekAt.toInt())
        }
    }

    fun setSmartPlaySwitch2(smartPlaySwitch: Int) {
        ThreadUtil.runInBackground {
            session.smartPlaySwitch = smartPlaySwitch
            getSessionDao().updateSessionParent(
                    App.app()?.userId!!,
                    session.remoteId,
                    smartPlaySwitch
            )
            getRecordDao().updateRecordLevel(
                    App.app()?.userId!!,
                    session.remoteId,
                    smartPlaySwitch
            )

            val r = getRecordDao().getRecord(App.app()?.userId!!, session.remoteId)
            if (r != null) {
                RecordManager.instance.updateNewExtraInfo(session.remoteId, r.recordId, {}, {})
            }
        }
    }

    fun scheduleSmartPlayUpdate(sessionId: Int) {
        ThreadUtil.runInBackground {
            RecordManager.instance.cancelDownloadBySession(sessionId)
        }
    }

    private fun createEmphasisData(duration: Int): EmphasisData {
        val data    = EmphasisData(duration, duration.toLong() * 1000, "",
                1, "")
        return data
    }

    fun getEmphasisList(): ArrayList<EmphasisData> {
        val list = arrayListOf<EmphasisData>()

        val timeList = HashSet<Int>()
        for (time in emphasisTimes) {
            timeList.add(time)
        }

        for (t in timeList) {
            val data = createEmphasisData(t)
            list.add(data)
        }

        if (list.size > 1) {
            list.sortWith(compareBy { it.startTime })
        }
        return list
    }

    fun getEmphasisDataList(sessionId: Int, recordId: String) : ArrayList<EmphasisData> {
        val record = getRecordDao().getRecordById(App.app()?.userId, recordId)
        val emphasisList = getEmphasisDao().getEmphasisByRecordId(recordId)
        val dataList = ArrayList<EmphasisData>()
        if (!emphasisList.isNullOrEmpty()) {
            for (emphasis in emphasisList) {
                emphasis.pointTime ?: continue
                val type: Type = object : TypeToken<ArrayList<Int>>() {}.type
                val sIdsList: ArrayList<Int> = Gson().fromJson<ArrayList<Int>>(emphasis.sentenceIds, type)  // 从emphasis中读出sentenceIds
                val item = buildEmphasisData(sessionId, emphasis, sIdsList)
                dataList.add(item)
            }
        }

        if (record == null || record.soundInfoSwitch != 0) {
            val hotList = getSoundInfoDao().getSoundInfosByRecordId(recordId)
            hotList?.let {
                if (it.isNotEmpty()) {
                    for (soundInfo in it) {
                        val item = buildSoundInfoData(sessionId, soundInfo)
                        dataList.add(item)
                    }
                }
            }
        }

        if (dataList.size > 1) {
            dataList.sortWith(compareBy { it.startTime })
        }

        return dataList
    }

    fun exportFile(type: ExportType,
                   success: (File) -> Unit, fail: (String) -> Unit) {
        RecordManager.instance.exportFile(
                type,
                session.remoteId,
                { success(it) },
                { fail(it) })
    }

    private fun buildEmphasisData(sessionId: Int, emphasis: Emphasis, sentenceIds: List<Int>): EmphasisData {
        val sentences = getSentenceDao().getSentencesByIds(App.app()?.userId, sessionId, sentenceIds.toIntArray())
        val data = EmphasisData(emphasis.id,
                PayUtils.parseTime(emphasis.pointTime ?: "0s"),
                NonSpeechSoundType.SET_UNDEFINED.name, 1, "")
        var lastSentenceId = 0
        for (sentence in sentences) {
            if (sentence.content.isEmpty()) continue
            // 不连续的句子之间用省略号分隔
            if (lastSentenceId != 0 && sentence.sentenceId!! - lastSentenceId != 1) {
                data.content = data.content + "..." + sentence.content
            } else {
                data.content = data.content + sentence.content
            }
            lastSentenceId = sentence.sentenceId!!
        }
        return data
    }

    private fun buildSoundInfoData(sessionId: Int, info: SoundInfo): EmphasisData {
        val sentence = getSentenceDao().getSentenceById(App.app()?.userId, sessionId, info.sentenceId)
        val data = EmphasisData(info.soundInfoId, PayUtils.parseTime(info.startTime), info.type, 2, "")
        if (sentence != null) {
            data.content = data.content + sentence.content
            sentence.sentenceId!!
        }
        return data
    }
}
