/*
 * Inserts a bundled introduction recording into the local database the first time a pen completes
 * its handshake for a given user and pen model. startObserving registers an observer on the
 * controller's handshake flag, and each true value hands DefaultSessionCreator to a background
 * thread. The creator resolves the user id, builds a "userId#model" key and stops if the flag
 * stored under that key in UserManager is already set. Otherwise it deletes the user's earlier
 * "0000" sessions, inserts a session, a record and timed sentences for the tr2, c1 or c1_max
 * model, copies the matching audio asset, and then sets the flag.
 */
package com.evrovan.teemo.bluetooth

import android.arch.lifecycle.Observer
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logInfo
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.manager.BluetoothController
import com.evrovan.teemo.translatepen.manager.TeemoService
import com.evrovan.teemo.translatepen.manager.TranslatePenFiles
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.room.FrontStatus
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.RecognizeStatus
import com.evrovan.teemo.translatepen.room.Record
import com.evrovan.teemo.translatepen.room.Sentence
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.room.SyncStatus
import com.evrovan.teemo.translatepen.room.TransferStatus
import com.evrovan.teemo.translatepen.util.FileUtils2
import com.evrovan.teemo.translatepen.util.ThreadUtil
import com.evrovan.teemo.translatepen.util.TimeUtils

object BluetoothManager2 {

    /**
     * Each DAO is created on first use from the shared database, and that first access throws a
     * NullPointerException if App.getApplication() returns null at that moment.
     */
    private val userDao by lazy {
        MyDatabase.getDatabase(App.getApplication()!!).userDao()
    }

    private val sessionDao by lazy {
        MyDatabase.getDatabase(App.getApplication()!!).sessionDao()
    }
    private val sentenceDao by lazy {
        MyDatabase.getDatabase(App.getApplication()!!).sentenceDao()
    }

    private val recordDao by lazy {
        MyDatabase.getDatabase(App.getApplication()!!).recordDao()
    }

    /**
     * Nothing runs until this is called. observeForever ties the observer to no lifecycle, so it
     * stays registered until removed, and LiveData ignores a second registration of the same
     * observer instance.
     */
    fun startObserving() {
        BluetoothController.getInstance().handshakeState2.observeForever(syncFlagObserver)
    }

    /**
     * Null and false values do nothing. Every true emission schedules a new creator run, including
     * a current true value that LiveData delivers on registration, so repeated handshakes rely on
     * the stored flag to avoid duplicates.
     */
    private val syncFlagObserver = Observer<Boolean> {
        if (it == null) return@Observer
        if (it) {
            addDefaultSession()
        }
    }

    private fun addDefaultSession() {

        // LiveData calls observers on the main thread, while the creator does database and file
        // work, so it goes through ThreadUtil.runInBackground.
        ThreadUtil.runInBackground(DefaultSessionCreator)

    }

    // Inserts the bundled introduction session for the connected pen model, once per user and model
    private object DefaultSessionCreator : (() -> Unit) {
        /**
         * Implementing () -> Unit lets the singleton be passed directly as the background task.
         */
        override fun invoke() {
            createDefaultSession()
        }
        fun createDefaultSession() {
            // Falls back to the logged-in user from the database when the app holds no user id. If
            // that lookup returns null, null is stored, and every later read of
            // App.getInstance()?.userId sees the stored value.
            val userId = App.getInstance()?.userId
            if (userId.isNullOrEmpty()) {
                val user = userDao.getLoginUser()
                App.getInstance()?.setUserId(user?.userId)
            }
            val model = UserManager.getInstance().penModel
            // A null user id turns into the text "null", so with no user and model "c1" the key is
            // "null#c1". The model here comes from UserManager.penModel, while the branches below
            // are chosen from the channel name.
            val key = App.getInstance()?.userId.toString() + "#" + model
            val flag = UserManager.getInstance().getFlagForKey(key)
            BluetoothManager2.logDebug("addDefaultSession $key - $flag")
            // When the flag is already true, the whole run is skipped, including the deletion
            // below.
            if (flag) {
                BluetoothManager2.logInfo("addDefaultSession session is exist")
                return
            }
            // Runs only while the flag for this user and model is unset. An earlier default session
            // of the user (device id "0000") is deleted before the default one is inserted.
            sessionDao.getSessionsByUser(App.getInstance()?.userId).filter { it.deviceId == "0000" }.forEach {
                BluetoothManager2.logInfo("delete addDefaultSession session ")
                TeemoService.getInstance().deleteSession(it, true)
            }
            // Only these three model names insert anything. For any other name, the deletion above
            // still happens and the flag is still set at the end, so later runs for the same key
            // return early without creating a session.
            if (PenModelHelper.toDeviceModelName(BlueManager.getInstance().channelName) == "tr2") {
                val currentTime = System.currentTimeMillis()
                // The start time is in whole seconds, 30 seconds before now. For example,
                // currentTime 1,700,000,000,500 ms gives 1,700,000,000 − 30 = 1,699,999,970. The
                // same value keys the session, record, sentences and audio file path.
                val startTime = (currentTime / 1000 - 30).toInt()
                // The session is stored as already finished, processed, recognized and
                // transferred, with a duration of 59000 that equals the end of the last sentence
                // below.
                val session = Session("0000", startTime, BluetoothController.getInstance().getDevice().getDeviceId(), SessionType.Shorthand, TimeUtils.getString(R.string.shorthand_default_title), TimeUtils.getString(R.string.shorthand_tr2_default_summary), currentTime, SyncStatus.Finish, FrontStatus.Processed, RecognizeStatus.Recognized, recognizing = 0, duration = 59000, length = 0, userId = App.getInstance()?.userId, updatedAt = currentTime, transferStatus = TransferStatus.Transferred, localStatus = 1)
                sessionDao.insertSession(session)
                val record = Record("0000",startTime, "0000000000000000")
                recordDao.insertRecord(record)
                // The two numbers after the 1 rise in order, with each pair starting 1000 above
                // the previous end: 0–6000, 7000–34000, 35000–47000, 48000–59000.
                sentenceDao.insertSentence(Sentence("0000", startTime, 1, 0, 6000, TimeUtils.getString(R.string.shorthand_tr2_default_1), ""))
                sentenceDao.insertSentence(Sentence("0000", startTime, 1, 7000, 34000, TimeUtils.getString(R.string.shorthand_tr2_default_2), ""))
                sentenceDao.insertSentence(Sentence("0000", startTime, 1, 35000, 47000, TimeUtils.getString(R.string.shorthand_tr2_default_3), ""))
                sentenceDao.insertSentence(Sentence("0000", startTime, 1, 48000, 59000, TimeUtils.getString(R.string.shorthand_tr2_default_4), ""))
                // The audio is copied to the session file for this user and start time only after
                // the rows exist. App.getInstance()!! throws if there is no app instance.
                FileUtils2.copyAssetTree(App.getApplication()!!, "introduce.mp3", TranslatePenFiles.getSessionFile(App.getInstance()!!.userId, startTime).absolutePath)
            }else if(PenModelHelper.toDeviceModelName(BlueManager.getInstance().channelName) == "c1") {
                val currentTime = System.currentTimeMillis()
                val startTime = (currentTime / 1000 - 30).toInt()
                val session = Session("0000", startTime, BluetoothController.getInstance().getDevice().getDeviceId(), SessionType.Shorthand, TimeUtils.getString(R.string.shorthand_default_title_c1), TimeUtils.getString(R.string.shorthand_c1_default_summary), currentTime, SyncStatus.Finish, FrontStatus.Processed, RecognizeStatus.Recognized, recognizing = 0, duration = 113000, length = 0, userId = App.getInstance()?.userId, updatedAt = currentTime, transferStatus = TransferStatus.Transferred, localStatus = 1)
                sessionDao.insertSession(session)
                val record = Record("0000",startTime, "0000000000000000")
                recordDao.insertRecord(record)
                // The c1 branch follows the same pattern with seven sentences and 1000 gaps,
                // ending at 113000, the session's duration.
                sentenceDao.insertSentence(Sentence("0000", startTime, 1, 0, 3000, TimeUtils.getString(R.string.shorthand_c1_default_1), ""))
                sentenceDao.insertSentence(Sentence("0000", startTime, 1, 4000, 7000, TimeUtils.getString(R.string.shorthand_c1_default_2), ""))
                sentenceDao.insertSentence(Sentence("0000", startTime, 1, 8000, 45000, TimeUtils.getString(R.string.shorthand_c1_default_3), ""))
                sentenceDao.insertSentence(Sentence("0000", startTime, 1, 46000, 62000, TimeUtils.getString(R.string.shorthand_c1_default_4), ""))
                sentenceDao.insertSentence(Sentence("0000", startTime, 1, 63000, 82000, TimeUtils.getString(R.string.shorthand_c1_default_5), ""))
                sentenceDao.insertSentence(Sentence("0000", startTime, 1, 83000, 97000, TimeUtils.getString(R.string.shorthand_c1_default_6), ""))
                sentenceDao.insertSentence(Sentence("0000", startTime, 1, 98000, 113000, TimeUtils.getString(R.string.shorthand_c1_default_7), ""))
                FileUtils2.copyAssetTree(App.getApplication()!!, "intro_c1.mp3", TranslatePenFiles.getSessionFile(App.getInstance()!!.userId, startTime).absolutePath)
            }else if(PenModelHelper.toDeviceModelName(BlueManager.getInstance().channelName) == "c1_max"){
                val currentTime = System.currentTimeMillis()
                val startTime = (currentTime / 1000 - 30).toInt()
                // For c1_max, the audio copy comes first, so if it throws, no rows are written for
                // this run.
                FileUtils2.copyAssetTree(App.getApplication()!!, "intro_c1max.mp3", TranslatePenFiles.getSessionFile(App.getInstance()!!.userId, startTime).absolutePath)
                val session = Session("0000", startTime, BluetoothController.getInstance().getDevice().getDeviceId(), SessionType.Shorthand, TimeUtils.getString(R.string.shorthand_default_title_c1max), TimeUtils.getString(R.string.shorthand_c1max_default_summary), currentTime, SyncStatus.Finish, FrontStatus.Processed, RecognizeStatus.Recognized, recognizing = 0, duration = 251000, length = 0, userId = App.getInstance()?.userId, updatedAt = currentTime, transferStatus = TransferStatus.Transferred, localStatus = 1)
                sessionDao.insertSession(session)
                val record = Record("0000",startTime, "0000000000000000")
                recordDao.insertRecord(record)
                // There are fourteen sentences with 500 gaps (3500 to 4000, 42500 to 43000, …),
                // and the last ends at 251000, the session's duration.
                sentenceDao.insertSentence(Sentence("0000", startTime, 1, 0, 3500, TimeUtils.getString(R.string.shorthand_c1max_default_1), ""))
                sentenceDao.insertSentence(Sentence("0000", startTime, 1, 4000, 42500, TimeUtils.getString(R.string.shorthand_c1max_default_2), ""))
                sentenceDao.insertSentence(Sentence("0000", startTime, 1, 43000, 45500, TimeUtils.getString(R.string.shorthand_c1max_default_3), ""))
                sentenceDao.insertSentence(Sentence("0000", startTime, 1, 46000, 69500, TimeUtils.getString(R.string.shorthand_c1max_default_4), ""))
                sentenceDao.insertSentence(Sentence("0000", startTime, 1, 70000, 88500, TimeUtils.getString(R.string.shorthand_c1max_default_5), ""))
                sentenceDao.insertSentence(Sentence("0000", startTime, 1, 89000, 110500, TimeUtils.getString(R.string.shorthand_c1max_default_6), ""))
                sentenceDao.insertSentence(Sentence("0000", startTime, 1, 111000, 127500, TimeUtils.getString(R.string.shorthand_c1max_default_7), ""))
                sentenceDao.insertSentence(Sentence("0000", startTime, 1, 128000, 167500, TimeUtils.getString(R.string.shorthand_c1max_default_8), ""))
                sentenceDao.insertSentence(Sentence("0000", startTime, 1, 168000, 170500, TimeUtils.getString(R.string.shorthand_c1max_default_9), ""))
                sentenceDao.insertSentence(Sentence("0000", startTime, 1, 171000, 188500, TimeUtils.getString(R.string.shorthand_c1max_default_10), ""))
                sentenceDao.insertSentence(Sentence("0000", startTime, 1, 189000, 204500, TimeUtils.getString(R.string.shorthand_c1max_default_11), ""))
                sentenceDao.insertSentence(Sentence("0000", startTime, 1, 205000, 217500, TimeUtils.getString(R.string.shorthand_c1max_default_12), ""))
                sentenceDao.insertSentence(Sentence("0000", startTime, 1, 218000, 244500, TimeUtils.getString(R.string.shorthand_c1max_default_13), ""))
                sentenceDao.insertSentence(Sentence("0000", startTime, 1, 245000, 251000, TimeUtils.getString(R.string.shorthand_c1max_default_14), ""))
            }
            // This line is reached only when nothing above threw. An exception leaves the flag
            // unset, so the next true handshake value repeats the whole run, including deletion of
            // "0000" sessions.
            UserManager.getInstance().setFlagForKey(key, true)
            BluetoothManager2.logDebug("addDefaultSession finish")
        }
    }
}
