package com.evrovan.teemo.translatepen.manager

import android.arch.lifecycle.k
import com.google.gson.Gson
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.analytics.MiddleAPIManager
import com.evrovan.teemo.translatepen.bean.Address
import com.evrovan.teemo.translatepen.bean.AudioType
import com.evrovan.teemo.translatepen.bean.ExtraInfo
import com.evrovan.teemo.translatepen.bean.ImeUserAuthResponse
import com.evrovan.teemo.translatepen.bean.ImeUserInfoResponse
import com.evrovan.teemo.translatepen.bean.MemoDataInfos
import com.evrovan.teemo.translatepen.bean.MemoExtraInfo
import com.evrovan.teemo.translatepen.bean.MetaData
import com.evrovan.teemo.translatepen.bean.NewExtraInfo
import com.evrovan.teemo.translatepen.bean.PoiJson
import com.evrovan.teemo.translatepen.bean.RecordInfo
import com.evrovan.teemo.translatepen.bean.RecordModel
import com.evrovan.teemo.translatepen.bean.RemoteInterpretationData
import com.evrovan.teemo.translatepen.business.pay.PayUtils
import com.evrovan.teemo.translatepen.room.FrontStatus
import com.evrovan.teemo.translatepen.room.Memo
import com.evrovan.teemo.translatepen.room.RecognizeStatus
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.room.StorageStatus
import com.evrovan.teemo.translatepen.room.SyncStatus
import com.evrovan.teemo.translatepen.room.TransferStatus
import kotlin.concurrent.thread

// This excerpt of RecordManager holds the code that fetches user info and auth,
// syncs memos and record lists from the server, and converts them into sessions and records.
class RecordManager {

    companion object {
        private var sInstance: RecordManager? = null

        // 双重检查加锁的单例
        val instance: RecordManager
            get() {
                if (sInstance == null) {
                    synchronized(this) {
                        if (sInstance == null) {
                            sInstance = RecordManager()
                        }
                    }
                }
                return sInstance!!
            }
    }

    class Task(val first: Int, val second: Int) {
        companion object

        override fun toString(): String {
            return "${first}_$second"
        }
    }

    private val pendingIds: ArrayList<Int> = ArrayList()
    private val idsLiveData: k<List<Int>> = k()
    private val taskMap: HashMap<Int, SaveTimeInfo> = HashMap()
    val onSyncListeners: java.util.ArrayList<ServiceCallback?> = java.util.ArrayList()

    fun fetchUserInfo(success: (ImeUserInfoResponse) -> Unit, fail: (String) -> Unit) {
        thread {
            val instance = MiddleAPIManager.instance
            // Needs a current user; the database lookup and the request run on a new thread, not
            // the caller's.
            val user = userDao.getCurrentUser()!!
            instance.getImeUserInfo(user.pstSgid, {
                success(it)
            }, {
                fail(it)
            })
        }
    }

    fun fetchUserAuth(needSn: Boolean, success: (ImeUserAuthResponse) -> Unit, fail: (String) -> Unit) {
        thread {
            val instance = MiddleAPIManager.instance
            // Needs a current user, just as fetchUserInfo does; the !! throws on the background
            // thread when there is none.
            val user = userDao.getCurrentUser()!!
            instance.imeUserAuth(user.pstSgid, needSn, {
                success(it)
            }, {
                fail(it)
            })
        }
    }

    /**
     * Runs on its own thread; onDone is called after each memo rather than once at the end, so it
     * never runs when memoDatas is null or empty.
     */
    private fun syncMemos(memoDatas: java.util.ArrayList<MemoDataInfos>?, onDone:   () -> Unit) {
        thread {
            val existIds = arrayListOf<Int>()//数据库存在则修改，不存在则添加
            existIds.addAll(memoDao.findMemoIdsByUserId(App.getInstance()?.getUserId()!!))
            memoDatas?.forEach {

                var sessionId = 0
                try {
                    val extraInfo = Gson().fromJson(it?.extra_info, MemoExtraInfo::class.java)//可能会有空
                    // A sessionId of 0 falls back to memo_id, e.g. memo_id 1600000000123 gives
                    // 1600000000. A null extraInfo fails the 0 check and throws at the !!, which
                    // leaves sessionId at 0.
                    sessionId = if (extraInfo?.sessionId == 0) {
                        if (extraInfo.memo_id > 10000000000)//超过10位的memo_id除以1000
                            (extraInfo.memo_id / 1000).toInt()
                        else
                            extraInfo.memo_id.toInt()
                    } else {
                        extraInfo?.sessionId!!
                    }
                }catch (t: Exception){

                }
                val memo = Memo(UserManager.instance.getUserId2(), it.memo_id, sessionId, it.title,  it.content, it.create_time,
                        it.last_edit_time, it.extra_info, it.tranfer_state, it.tranfer_error_info, it.language, it.duration)
                val memoId = memoDao.countMemosByMemoId(App.getInstance()?.getUserId()!!, it.memo_id)
                // Inserts when no row has this memo_id or when the count is in existIds; otherwise
                // only title, content and last edit time are overwritten.
                if(memoId == 0 || existIds.contains(memoId)){
                    // Adding the sessionId lets a later memo whose count equals it be inserted
                    // instead of updated.
                    existIds.add(memo.sessionId)
                    memoDao.insertMemo(memo)
                }else {
                    memoDao.updateMemoTitle(App.getInstance()?.getUserId()!!, memo.memoId, memo.title)
                    memoDao.updateMemoContent(App.getInstance()?.getUserId()!!, memo.memoId, memo.content)
                    memoDao.updateMemoLastEditTime(App.getInstance()?.getUserId()!!, memo.memoId, memo.lastEditTime)
                }
                onDone()
            }
        }
    }

    fun convertMemosToSessions(memoDatas: java.util.ArrayList<MemoDataInfos>): java.util.ArrayList<Session> {

        val result = arrayListOf<Session>()
        memoDatas.forEach {
            var sessionId = 0
            var sn = ""
            try {
                val extraInfo = Gson().fromJson(it?.extra_info, MemoExtraInfo::class.java)//可能会有空
                // Same sessionId rule as syncMemos: 0 falls back to memo_id, and ids above
                // 10000000000 are divided by 1000.
                sessionId = if (extraInfo?.sessionId == 0) {
                    if (extraInfo.memo_id > 10000000000)//超过10位的memo_id除以1000
                        (extraInfo.memo_id / 1000).toInt()
                    else
                        extraInfo.memo_id.toInt()
                } else {
                    extraInfo?.sessionId!!
                }
                sn = extraInfo.sn
            }catch (t: Exception){
                // Any parse failure gets this fixed sn while sessionId keeps whatever was already
                // set.
                sn = "1111111111111111"
            }
            var duration = 0
            try {
                // Duration text such as "12.5s" becomes 12500 milliseconds; unparsable text leaves
                // 0.
                duration = (it.duration.replace("s", "").toFloat() * 1000).toInt()
            }catch (e: Exception){
                e.printStackTrace()
            }

            // The time is sessionId * 1000, widened to Long first because 1600000000 * 1000 would
            // overflow an Int.
            result.add(Session("1111",
                    sessionId, sn, SessionType.Memo,
                    it.title, it.content,
                    sessionId.toLong() * 1000,
                    SyncStatus.Synchronized, FrontStatus.Processed, RecognizeStatus.Recognized, 0, null,
                    duration, 0, 0, "", 0,
                    null, App.getInstance()?.getUserId(), "","", "", 0,
                    PayUtils.ExpiryUtil.parseLiteralTime(it.last_edit_time),
                    0, recordType = RecordType.Memo, transferStatus = TransferStatus.Transferred, storageStatus = StorageStatus.Temp))
        }
        // Every converted session is written to the database before the list is returned.
        saveSessions(result)


        return result
    }

    fun saveSessions(sessions: java.util.ArrayList<Session>) {
        sessions.forEach { session ->
            val query = sessionDao.getSessionByType(App.getInstance()?.getUserId(), session.remoteId)

            if (query == null) {
                sessionDao.insertSession(session)
            } else {
                sessionDao.updateSessionOwner(App.getInstance()?.getUserId()!!, session.remoteId, session.title)
                sessionDao.updateSessionTitle(App.getInstance()?.getUserId()!!, session.remoteId, session.summary)
                sessionDao.updateSessionTime(App.getInstance()?.getUserId()!!, session.remoteId, session.updatedAt)
                sessionDao.updateTransferAndStorageStatus(App.getInstance()?.getUserId()!!, session.remoteId, session.transferStatus, session.storageStatus)
                // Throws if the session has a null duration.
                sessionDao.setSessionLevel(App.getInstance()?.getUserId()!!, session.remoteId, session.duration!!)
                sessionDao.updateSyncStatus(App.getInstance()?.getUserId()!!, session.remoteId, session.syncStatus)
                sessionDao.updateFrontStatus(App.getInstance()?.getUserId()!!, session.remoteId, session.frontStatus)
            }
        }
    }


    fun loadRecordList() {
        // Iterates over a copy so a listener can unregister during its callback without breaking
        // the loop.
        for (i in ArrayList(onSyncListeners)) {
            i?.onStart()
        }
        MiddleAPIManager.instance.getRecordList(0, { list ->
            logDebug(this, "getRecordList success list: $list")
            // Interpretations are merged into the record list on success; if that fetch fails, the
            // server records are still synced on their own.
            APIManager.getInstance().getInterpretationList({
                    list.addAll(convertInterpretations(it))
                syncRecords(list)
            }, { _, _ ->
                syncRecords(list)
            })
        }, { msg ->
            logDebug(this, "getRecordList fail msg: $msg")
            // onCancel only fires when the record list fetch fails, not when the interpretation
            // fetch fails.
            for (i in ArrayList(onSyncListeners)) {
                i?.onCancel()
            }
        })

    }

    private fun convertInterpretations(list: List<RemoteInterpretationData>): List<RecordInfo> {
        val result = ArrayList<RecordInfo>()

        list.forEach {
            val metaData = Gson().fromJson(it.metadata, MetaData::class.java)
            // The metadata address string is stored as is in the extra info and parsed again below
            // into PoiJson for its coordinates.
            val extraInfo = Gson().toJson(ExtraInfo(it.sessionId.toString(), metaData.address, it.summary, false, 0, false, it.sn ?: "", SessionType.Simultaneous,   RecordType.getRecordTypeCode(RecordType.Common)))
            val address = Gson().fromJson(metaData.address, PoiJson::class.java)

            val newExtraInfo = NewExtraInfo(AudioType.fromSessionType(SessionType.Simultaneous), Address(address.latitude,
                    address.longitude, address.address, address.name), it.sessionId.toString(), RecordModel.fromRecordType(RecordType.Common), it.sn ?: "")

            // The record id is built as "SIMULTANEOUS-<sessionId>-<id>", e.g. session 42 and id 7
            // give "SIMULTANEOUS-42-7".
            result.add(RecordInfo("SIMULTANEOUS-" + it.sessionId + "-" + it.id, metaData.title, "1", "RDS_DECODED",
                     0,  PayUtils.ExpiryUtil.formatSeconds(it.duration), PayUtils.ExpiryUtil.formatDateString(it.updatedAt), PayUtils.ExpiryUtil.formatDateString(it.updatedAt), "",
                    "RST_MEMBER", extraInfo,
                    "RTS_TRANSFER_FINISHED", 0, 0, it.language, "", "RET_UNDEFINED",   PayUtils.ExpiryUtil.formatDateString(it.createdAt),
                    "", "", 0, it.summary, "1,2,3,4",
                    "讲话人1,讲话人2,讲话人3,讲话人4", null, null, newExtraInfo, false, false, null))
        }
        logDebug(this, "InterpretationData : $result")
        return result
    }
}
