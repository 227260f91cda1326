/*
 * Runs one-time data migrations on a background thread, each guarded by a persisted flag so that
 * it repeats until one run completes. migrateUser first rebuilds legacy sessions, sentences, file
 * tasks, retransmissions and translations under a given user id and moves their files into that
 * user's cloud folder. It then moves the rows and files stored under the user's commonUserId to
 * the user id itself. Every row is migrated by building a new entity from the old fields,
 * inserting it and deleting the original. updateDefaultSession uses a per-user flag kept by
 * UserManager and replaces a user's built-in sample session with a freshly seeded one.
 */
package com.evrovan.teemo.translatepen.room

import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.preference.PreferenceDelegate
import com.evrovan.teemo.translatepen.manager.CloudSyncManager
import com.evrovan.teemo.translatepen.manager.FileCenter
import com.evrovan.teemo.translatepen.manager.StickManager
import com.evrovan.teemo.translatepen.manager.TeemoService
import com.evrovan.teemo.translatepen.manager.TranslatePenFiles
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.util.FileUtil
import com.evrovan.teemo.translatepen.util.Md5Util
import com.evrovan.teemo.translatepen.util.TimeUtils
import com.evrovan.teemo.translatepen.util.runInBackground
import java.io.File
import java.util.Random

/**
 * Holds no state apart from the preference-backed flags, and each DAO is fetched from MyDatabase
 * inside the background block that uses it.
 */
object SessionMigration {

    // Persisted migration flags; 1 once the step has run
    private var update_21_22 by PreferenceDelegate("update_21_22", 0)
    private var update_30_31 by PreferenceDelegate("update_30_31", 0)
    private var update_default_session by PreferenceDelegate("update_default_session", 0)

    /**
     * True only after the second step of migrateUser has finished, because update_30_31 is written
     * as the last action of that step.
     */
    fun isUpdate30To31() = update_30_31 == 1

    /**
     * Returns at once, since the work runs inside runInBackground. Both steps run in order within
     * one block, so on a first call the update_21_22 rewrite ends before the common-user move
     * starts. Each flag is written only after all of its step's loops finish, so a step that stops
     * partway keeps its flag at 0 and runs again on the next call.
     */
    fun migrateUser(userId: String) {
        runInBackground {
            // Re-creates sessions, sentences, tasks, retransmissions and translations under the given user
            if (update_21_22 == 0) {
                val sessionDao = MyDatabase.getDatabase(App.getApplication()!!.applicationContext).sessionDao()
                val syncList = ArrayList<Int>()
                // Holds the remoteId of the last welcome session found. If none is found it stays
                // 0, and the sentence and task loops below then drop rows whose session id is 0.
                var welcomeRemoteId = 0
                val list = sessionDao.getAllSessions()
                for (session in list) {
                    // The code treats a session as the welcome sample when its title equals the
                    // localized welcome string or its deviceId is "0000". Such a session is
                    // deleted and not rebuilt.
                    if (session.title == TimeUtils.getString(R.string.deviceselect_tr2_welcome) || session.deviceId == "0000") {
                        welcomeRemoteId = session.remoteId
                        sessionDao.deleteSession(session)
                        logDebug("remove welcome session $session")
                        continue
                    }
                    // The sn is a fixed prefix followed by deviceId, and timestamp and updatedAt
                    // are both remoteId × 1000, so remoteId 1500 gives 1500000. Front and
                    // recognize statuses restart at Created, and the row is tagged with the target
                    // userId.
                    val ns = Session(session.deviceId, session.remoteId, "502000000000${session.deviceId}", session.type, session.title,
                            session.summary, session.remoteId * 1000L, session.syncStatus, FrontStatus.Created, RecognizeStatus.Created, 0, null, session.duration,
                            isNew = 0, isFrom = 1, userId = userId, updatedAt = session.remoteId * 1000L)
                    logDebug("add new session $ns")
                    // Sessions still syncing (neither Finish nor Delete) get offline 0 and are
                    // queued for sync. Finished ones also get offline 0, while deleted ones keep
                    // the constructor's value.
                    if (ns.syncStatus != SyncStatus.Finish && ns.syncStatus != SyncStatus.Delete) {
                        ns.offline = 0
                        syncList.add(ns.remoteId)
                    }
                    if (ns.syncStatus == SyncStatus.Finish) {
                        ns.offline = 0
                    }
                    sessionDao.insertSession(ns)
                    logDebug("remove old session $session")
                    sessionDao.deleteSession(session)
                }

                // The queue is stored on UserManager before syncSessionFiles is called, so the
                // sync pass can read it. The sync uses authUserId, not the userId argument.
                UserManager.getInstance().updateSyncList = syncList
                TeemoService.getInstance().syncSessionFiles(UserManager.getInstance().authUserId)

                val sentenceDao = MyDatabase.getDatabase(App.getApplication()!!).sentenceDao()
                val sentences = sentenceDao.getAllSentences()
                for (sentence in sentences) {
                    // Sentences of the removed welcome session are dropped. All others are rebuilt
                    // under userId with only the listed fields carried over.
                    if (sentence.sessionRemoteId == welcomeRemoteId) {
                        sentenceDao.deleteSentence(sentence)
                        continue
                    }
                    val newSentence = Sentence(sentence.deviceId, sentence.sessionRemoteId, sentence.fileId, sentence.startAt, sentence.endAt,
                            sentence.content, sentence.contentForeign, userId = userId)
                    sentenceDao.insertSentence(newSentence)
                    sentenceDao.deleteSentence(sentence)
                }

                val fileTaskDao = MyDatabase.getDatabase(App.getApplication()!!).fileTaskDao()
                val tasks = fileTaskDao.findAllFileTasks()
                for (task in tasks) {
                    if (task.sessionId == welcomeRemoteId) {
                        fileTaskDao.deleteFileTask(task)
                        logDebug("remove welcome task $task")
                        continue
                    }
                    // The token is deviceId, sessionId and fileId joined by underscores, for
                    // example "A1", 7 and 2 give "A1_7_2". Statuses reset to Created and
                    // recognizedIndex restarts at 0.
                    val ft = FileTask("${task.deviceId}_${task.sessionId}_${task.fileId}", task.deviceId, "502000000000${task.deviceId}",
                            task.sessionId, task.fileId, task.createOn, task.duration, 0, task.json, task.syncStatus,
                            FrontStatus.Created, RecognizeStatus.Created, 0, recognizedIndex = 0L)
                    logDebug("add new task $ft")
                    fileTaskDao.insertFileTask(ft)
                    fileTaskDao.deleteFileTask(task)
                    logDebug("remove old task $task")

                    // Move the task's files into the user's folder
                    val recordFile = TranslatePenFiles.getRecordFile(null, task.sessionId, task.fileId, task.sn)
                    val mp3File = FileCenter.getMp3(null, task.sessionId, task.fileId)
                    val userPath = FileUtil.getCloudPath(userId)
                    if (!userPath.exists()) {
                        userPath.mkdir()
                    }
                    if (recordFile.exists()) {
                        recordFile.renameTo(File(userPath, recordFile.name))
                    }
                    if (mp3File.exists()) {
                        mp3File.renameTo(File(userPath, mp3File.name))
                    }
                    // For finished tasks the session JSON is rewritten and the session content
                    // rebuilt after the files are moved. This runs once per finished task, so a
                    // session with several tasks is processed several times.
                    if (task.syncStatus == SyncStatus.Finish) {
                        CloudSyncManager.getInstance().writeSessionJsonById(task.sessionId)
                        CloudSyncManager.getInstance().rebuildSessionContent(task.sessionId)
                    }
                }

                val retransmissionDao = MyDatabase.getDatabase(App.getApplication()!!).retransmissionDao()
                val retransmissions = retransmissionDao.getAllRetransmissions()
                for (retransmission in retransmissions) {
                    // The last field is set to 0L, and unlike the second step no userId is passed
                    // here.
                    val re = Retransmission(retransmission.sessionId, retransmission.fileId,
                            retransmission.createOn, retransmission.start, retransmission.end, 0L)
                    retransmissionDao.insertRetransmission(re)
                    retransmissionDao.deleteRetransmission(retransmission)
                }

                val translateDao = MyDatabase.getDatabase(App.getApplication()!!).translateDao()
                val translates = translateDao.getAllTranslates()
                for (translate in translates) {
                    val tr = Translate(translate.deviceId, translate.remoteId, translate.sessionRemoteId, translate.createOn,
                            translate.from, translate.to, translate.fromLanguage, translate.toLanguage, translate.isSource, translate.tts,
                            translate.translateSessionId, userId)
                    translateDao.insertTranslate(tr)
                    translateDao.deleteTranslate(translate)
                }

                // Set only after all five tables and the file moves are done.
                update_21_22 = 1
            }

            // Moves the data stored under the common user id to the given user id
            if (update_30_31 == 0) {
                val cloudDao = MyDatabase.getDatabase(App.getApplication()!!.applicationContext).cloudDao()
                val sessionDao = MyDatabase.getDatabase(App.getApplication()!!.applicationContext).sessionDao()
                val userDao = MyDatabase.getDatabase(App.getApplication()!!.applicationContext).userDao()
                val sentenceDao = MyDatabase.getDatabase(App.getApplication()!!.applicationContext).sentenceDao()
                // With no user row the whole background block returns early. update_30_31 stays 0,
                // so this step is retried on a later call, while update_21_22 has already been
                // saved.
                val user = userDao.getUserById(userId) ?: return@runInBackground
                val commonId = user.commonUserId
                val users = userDao.getUsersByUserId(userId)
                // For each user row matched by userId, the MD5 of sgunionid is compared with
                // userId. A row whose hash equals userId is deleted without replacement. Any other
                // row is replaced by one whose first field is that hash and whose second is the
                // old userId.
                for (u in users) {
                    val md5UserId = Md5Util.getStringMd5(u.sgunionid)
                    if (md5UserId == userId) {
                        userDao.deleteUser(u)
                        continue
                    }
                    val nu = User(md5UserId, u.userId, u.token, u.phone, u.nickName, u.gender, u.careerId, u.career, u.head,
                            u.pstSgid, u.pstUserId, u.pstUniqName, u.isLogin, u.loginType, u.version, u.active, u.sgunionid)
                    userDao.deleteUser(u)
                    userDao.insertUser(nu)
                }

                // Every session in the snapshot is rewritten to userId, not only the common
                // user's. Unfinished sessions keep their syncStatus with hasSynced (localStatus) 1. Finished
                // ones become Synchronized, and their cloud rows are removed.
                val sessions = sessionDao.getAllSessions()
                for (session in sessions) {
                    sessionDao.deleteSession(session)
                    if (session.syncStatus != SyncStatus.Finish) {
                        val ss = Session(session.deviceId, session.remoteId, session.sn, session.type, session.title,
                                session.summary, session.timestamp, session.syncStatus, session.frontStatus, session.recognizeStatus,
                                session.recognizing, session.wave, session.duration, session.length, session.recognizeTime, session.partResult,
                                session.isNew, session.isFrom, userId, session.markPoints, session.failMarkPoints, session.address,
                                session.translateSessionId, session.updatedAt, session.wordcount, session.offline, session.smoothFlag,
                                session.isSmoothed, session.recordType, session.language, 0L, StorageStatus.Create,
                                TransferStatus.Create, session.cloudSyncStatus, localStatus = 1)
                        sessionDao.insertSession(ss)
                    } else {
                        // hasSynced is 1 only if the complete MP3 for the session exists under
                        // commonId and the session has sentences under commonId. This check has to
                        // run before the sentence loop and the file copy below move that data to
                        // userId, or it would always give 0.
                        val hasSynced = if (FileCenter.getCompleteMp3(commonId, session.remoteId).exists() &&
                                sentenceDao.getSentencesBySession(commonId, session.remoteId).isNotEmpty()) 1 else 0
                        val ss = Session(session.deviceId, session.remoteId, session.sn, session.type, session.title,
                                session.summary, session.timestamp, SyncStatus.Synchronized, session.frontStatus, session.recognizeStatus,
                                session.recognizing, session.wave, session.duration, session.length, session.recognizeTime, session.partResult,
                                session.isNew, session.isFrom, userId, session.markPoints, session.failMarkPoints, session.address,
                                session.translateSessionId, session.updatedAt, session.wordcount, session.offline, session.smoothFlag,
                                session.isSmoothed, session.recordType, session.language, 0L, StorageStatus.Create,
                                TransferStatus.Create, session.cloudSyncStatus, localStatus = hasSynced)
                        sessionDao.insertSession(ss)
                        // Cloud rows for a finished session are removed once its rebuilt
                        // Synchronized row is stored.
                        cloudDao.deleteClouds(session.remoteId)
                    }
                }

                // Unlike the session loop, only the common user's sentences are moved, with every
                // field kept except the owner.
                val sentences = sentenceDao.getSentencesByGroup(commonId)
                for (sentence in sentences) {
                    val newSentence = Sentence(sentence.deviceId, sentence.sessionRemoteId, sentence.fileId, sentence.startAt, sentence.endAt,
                            sentence.content, sentence.contentForeign, sentence.smoothContent, userId, sentence.tag, sentence.stop,
                            sentence.startExt, sentence.multiResultWord)
                    sentenceDao.insertSentence(newSentence)
                    sentenceDao.deleteSentence(sentence)
                }

                val fileTaskDao = MyDatabase.getDatabase(App.getApplication()!!).fileTaskDao()
                // File tasks are selected by passing commonId to the device-id query. Each one is
                // copied field by field with userId as the new owner.
                val tasks = fileTaskDao.findFileTasksByDeviceId(commonId)
                for (task in tasks) {
                    val ft = FileTask(task.token, task.deviceId, task.sn, task.sessionId, task.fileId, task.createOn, task.duration,
                            task.length, task.json, task.syncStatus, task.frontStatus, task.recognizeStatus, task.recognizing, task.wave,
                            userId, recognizedIndex = task.recognizedIndex, processIndex = task.processIndex)
                    fileTaskDao.insertFileTask(ft)
                    fileTaskDao.deleteFileTask(task)
                }

                val retransmissionDao = MyDatabase.getDatabase(App.getApplication()!!).retransmissionDao()
                // Retransmissions are looked up by commonId and rebuilt with 0L and the new
                // userId.
                val retransmissions = retransmissionDao.getRetransmissionsBySession(commonId)
                for (retransmission in retransmissions) {
                    val re = Retransmission(retransmission.sessionId, retransmission.fileId,
                            retransmission.createOn, retransmission.start, retransmission.end, 0L, userId)
                    retransmissionDao.insertRetransmission(re)
                    retransmissionDao.deleteRetransmission(retransmission)
                }

                val translateDao = MyDatabase.getDatabase(App.getApplication()!!).translateDao()
                // Translations under commonId are rebuilt with the same fields and the target
                // userId.
                val translates = translateDao.getTranslates(commonId)
                for (translate in translates) {
                    val tr = Translate(translate.deviceId, translate.remoteId, translate.sessionRemoteId, translate.createOn,
                            translate.from, translate.to, translate.fromLanguage, translate.toLanguage, translate.isSource,
                            translate.tts, translate.translateSessionId, userId)
                    translateDao.insertTranslate(tr)
                    translateDao.deleteTranslate(translate)
                }

                // Copy the common user's files into the user's folder, deleting each copied original
                val userPath = FileUtil.getCloudPath(userId).absolutePath
                val cloudPath = FileUtil.getCloudPath(commonId)
                // A missing or unreadable common folder gives null, which becomes an empty array,
                // so the loop does nothing.
                val list = cloudPath.listFiles() ?: emptyArray<File>()
                for (file in list) {
                    val newFile = File("$userPath/${file.name}")
                    // overwrite = true replaces a same-named file already in the user's folder,
                    // and copyTo creates the target's parent folders. The original is deleted only
                    // when the copy exists afterwards. An exception from copyTo ends the block
                    // before the flag is set.
                    val result = file.copyTo(newFile, true)
                    if (result.exists()) {
                        file.delete()
                    }
                }

                // Written last, so isUpdate30To31 turns true only once every move above is
                // complete.
                update_30_31 = 1
            }
        }
    }

    /**
     * Runs once per user: the per-user flag is set at the end whether or not a sample session was
     * found. It also returns at once because the work runs in runInBackground.
     */
    fun updateDefaultSession(userId: String) {
        runInBackground {
            if (UserManager.getInstance().getUpdateDefaultSession(userId) == 0) {
                val sessionDao = MyDatabase.getDatabase(App.getApplication()!!).sessionDao()
                val sentenceDao = MyDatabase.getDatabase(App.getApplication()!!).sentenceDao()
                val recordDao = MyDatabase.getDatabase(App.getApplication()!!).recordDao()
                val fileTaskDao = MyDatabase.getDatabase(App.getApplication()!!).fileTaskDao()
                val retransmissionDao = MyDatabase.getDatabase(App.getApplication()!!).retransmissionDao()
                // The sample session is found by this user's id and deviceId "0000". Its session
                // row, file tasks, sentences and retransmissions are then deleted by userId and
                // remoteId.
                val oldSession = sessionDao.findSessionByDevice(userId, "0000")
                if (oldSession != null) {
                    val remoteId = oldSession.remoteId.toString()
                    sessionDao.deleteSession(oldSession)
                    fileTaskDao.deleteFileTasksByDeviceIdAndRemoteId(userId, oldSession.remoteId)
                    sentenceDao.deleteSentencesBySession(userId, oldSession.remoteId)
                    retransmissionDao.deleteRetransmissions(userId, oldSession.remoteId)
                    val userPath = FileUtil.getCloudPath(userId)
                    if (userPath.exists()) {
                        val files = userPath.listFiles()
                        for (file in files) {
                            // Matching is by substring, so remoteId 42 deletes every file whose
                            // name contains "42", including one named with 1420.
                            if (file.name.contains(remoteId)) {
                                logDebug("delete ${file.name}")
                                file.delete()
                            }
                        }
                    }
                    // Both rebuilt sessions keep the old remoteId and use remoteId × 1000 as
                    // timestamp and updatedAt.
                    val createTime = oldSession.remoteId * 1000L
                    // The branch depends on whether the old title equals the localized shorthand
                    // default title. That title case seeds the 59-second sample, and any other
                    // title seeds the 113-second one.
                    if (oldSession.title == TimeUtils.getString(R.string.shorthand_default_title)) {
                        val packet = "0000000000000000"
                        // Here the owner is App's current userId rather than the argument, and sn
                        // comes from StickManager. The session is marked Finish, Processed,
                        // Recognized and Transferred, with localStatus 1.
                        val newSession = Session("0000", oldSession.remoteId, StickManager.getSn(), SessionType.Shorthand,
                                TimeUtils.getString(R.string.shorthand_default_title), TimeUtils.getString(R.string.shorthand_tr2_default_summary),
                                createTime, SyncStatus.Finish, FrontStatus.Processed, RecognizeStatus.Recognized, 0, null, 59000, 0, 0,
                                "", null, 0, App.getInstance()?.userId, null, "", "", 0, createTime,
                                offline = 0, transferStatus = TransferStatus.Transferred, localStatus = 1)
                        sessionDao.insertSession(newSession)
                        val newRecord = Record("0000", oldSession.remoteId, packet)
                        recordDao.insertRecord(newRecord)
                        // The four sentences on file 1 run 0–6 s, 7–34 s, 35–47 s and 48–59 s, so
                        // the last one ends exactly at the 59000 duration.
                        sentenceDao.insertSentence(Sentence("0000", oldSession.remoteId, 1, 0L, 6000L,
                                TimeUtils.getString(R.string.shorthand_tr2_default_1), ""))
                        sentenceDao.insertSentence(Sentence("0000", oldSession.remoteId, 1, 7000L, 34000L,
                                TimeUtils.getString(R.string.shorthand_tr2_default_2), ""))
                        sentenceDao.insertSentence(Sentence("0000", oldSession.remoteId, 1, 35000L, 47000L,
                                TimeUtils.getString(R.string.shorthand_tr2_default_3), ""))
                        sentenceDao.insertSentence(Sentence("0000", oldSession.remoteId, 1, 48000L, 59000L,
                                TimeUtils.getString(R.string.shorthand_tr2_default_4), ""))
                        // The bundled audio is copied to the complete-MP3 path for App's current
                        // user and the kept remoteId.
                        FileUtil.copyAssetFiles(App.getApplication()!!, "introduce.mp3", FileCenter.getCompleteMp3(App.getInstance()!!.userId, oldSession.remoteId).absolutePath)
                        // Builds random placeholder wave bytes; the result is not used
                        val size = 59
                        val bytes = ByteArray(size)
                        val builder = StringBuilder()
                        for (i in 0 until size) {
                            var b = 0
                            // Draws repeat until a value of at least size comes up, so every byte
                            // lies in 59..127. size matches the duration divided by 1000 (59000 →
                            // 59).
                            while (b < size) {
                                b = Random().nextInt(128)
                            }
                            bytes[i] = b.toByte()
                            builder.append(bytes[i]).append(",")
                        }
                    } else {
                        // The other case has a fixed sn, frontStatus Created, duration 113000 and
                        // the userId argument as owner.
                        sessionDao.insertSession(Session("0000", oldSession.remoteId, "0000000000000000", SessionType.Shorthand,
                                TimeUtils.getString(R.string.shorthand_default_title_c1), TimeUtils.getString(R.string.shorthand_c1_default_summary),
                                createTime, SyncStatus.Finish, FrontStatus.Created, RecognizeStatus.Recognized, 0, null, 113000, 0, 0,
                                "", null, 0, userId, null, "", "", 0, createTime, offline = 0))
                        // Seven sentences on file 1 cover 0 s to 113 s, with one-second gaps
                        // between them. The last ends at the 113000 duration.
                        sentenceDao.insertSentence(Sentence("0000", oldSession.remoteId, 1, 0L, 3000L,
                                TimeUtils.getString(R.string.shorthand_c1_default_1), ""))
                        sentenceDao.insertSentence(Sentence("0000", oldSession.remoteId, 1, 4000L, 7000L,
                                TimeUtils.getString(R.string.shorthand_c1_default_2), ""))
                        sentenceDao.insertSentence(Sentence("0000", oldSession.remoteId, 1, 8000L, 45000L,
                                TimeUtils.getString(R.string.shorthand_c1_default_3), ""))
                        sentenceDao.insertSentence(Sentence("0000", oldSession.remoteId, 1, 46000L, 62000L,
                                TimeUtils.getString(R.string.shorthand_c1_default_4), ""))
                        sentenceDao.insertSentence(Sentence("0000", oldSession.remoteId, 1, 63000L, 82000L,
                                TimeUtils.getString(R.string.shorthand_c1_default_5), ""))
                        sentenceDao.insertSentence(Sentence("0000", oldSession.remoteId, 1, 83000L, 97000L,
                                TimeUtils.getString(R.string.shorthand_c1_default_6), ""))
                        sentenceDao.insertSentence(Sentence("0000", oldSession.remoteId, 1, 98000L, 113000L,
                                TimeUtils.getString(R.string.shorthand_c1_default_7), ""))
                        // The audio is written as file 1 of the session, matching the sentences'
                        // fileId 1.
                        FileUtil.copyAssetFiles(App.getApplication()!!, "intro_c1.mp3", FileCenter.getMp3(userId, oldSession.remoteId, 1).absolutePath)
                        // Builds random placeholder wave bytes; the result is not used
                        val size = 113
                        val bytes = ByteArray(size)
                        val builder = StringBuilder()
                        for (i in 0 until size) {
                            var b = 0
                            // With size 113, each kept draw lies in 113..127.
                            while (b < size) {
                                b = Random().nextInt(128)
                            }
                            bytes[i] = b.toByte()
                            builder.append(bytes[i]).append(",")
                        }
                    }

                    logDebug("update DefaultSession finish")
                }
                // Marks this user as done even when no "0000" session existed, so the lookup is
                // not repeated.
                UserManager.getInstance().setUpdateDefaultSession(userId)
            }
        }
    }
}
