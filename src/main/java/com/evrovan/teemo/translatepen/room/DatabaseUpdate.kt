/*
 * One-time background migration that assigns the locally stored sessions, sentences, file tasks,
 * retransmissions and translations to a user id: each row is rebuilt as a new entity, inserted,
 * and then the original is deleted. The persisted flag update_21_22 gates the run and is set to 1
 * only after every pass ends. Sessions go first because that pass finds the welcome session's
 * remoteId, which the sentence and task passes then use to drop its records. Unfinished session
 * ids go to UserManager and TeemoService. Each task's avc and mp3 files move into the user's cloud
 * folder.
 */
package com.evrovan.teemo.translatepen.room

import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.manager.CloudService
import com.evrovan.teemo.translatepen.manager.FileCenter
import com.evrovan.teemo.translatepen.manager.TeemoService
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.preference.Preference
import com.evrovan.teemo.translatepen.util.FileUtil
import java.io.File
import kotlin.concurrent.thread

object DatabaseUpdate {

    fun updateDatabase(userId : String){
        // Runs on a new thread, so the caller returns before the migration starts or ends.
        thread {
            // One-time migration of the local records to the given user
            if (update_21_22 == 0) {
                val sessionDao = MyDatabase.getInstance().sessionDao()
                val list = ArrayList<Int>()
                // Holds only the last matching session's remoteId, and stays 0 when none matched,
                // in which case sentences and tasks with session id 0 take the welcome path.
                var welcomeRemoteId = 0
                for (session in sessionDao.getAllExistedSession()) {
                    if (session.title != "\u6b22\u8fce\u4f7f\u7528\u641c\u72d7\u5f55\u97f3\u7ffb\u8bd1\u7b14"
                            && session.deviceId != "0000") {
                        // sn is the fixed prefix plus deviceId, e.g. deviceId "12" gives
                        // "50200000000012"; timestamp and updatedAt are remoteId times 1000, e.g.
                        // 1600 gives 1600000.
                        val newSession = Session(deviceId = session.deviceId, remoteId = session.remoteId,
                                sn = "502000000000" + session.deviceId, type = session.type,
                                title = session.title, summary = session.summary,
                                timestamp = session.remoteId.toLong() * 1000, syncStatus = session.syncStatus,
                                frontStatus = FrontStatus.Created, recognizeStatus = RecognizeStatus.Created,
                                recognizing = 0, duration = session.duration, isNew = 0, isFrom = 1,
                                userId = userId, updatedAt = session.remoteId * 1000L)
                        d("add new session $newSession")
                        // Sessions that are neither Finish nor Delete get offline 0 and their
                        // remoteId is queued for sync; Finish also gets offline 0; Delete keeps
                        // Session's default.
                        if (newSession.syncStatus != SyncStatus.Finish && newSession.syncStatus != SyncStatus.Delete) {
                            newSession.offline = 0
                            list.add(newSession.remoteId)
                        }
                        if (newSession.syncStatus == SyncStatus.Finish) {
                            newSession.offline = 0
                        }
                        // The copy is inserted before the original is removed, so an exception
                        // between the two steps leaves both rows, and the flag stays 0 so the next
                        // call reruns the migration.
                        sessionDao.addNew(newSession)
                        d("remove old session $session")
                        sessionDao.remove(session)
                        continue
                    }
                    // The welcome session is dropped together with its sentences and tasks
                    welcomeRemoteId = session.remoteId
                    sessionDao.remove(session)
                    d("remove welcome session $session")
                }
                // The same list is stored on UserManager and then read back from it to pass to
                // TeemoService.
                UserManager.getInstance().updateToSync = list
                TeemoService.instance.setOldData(UserManager.getInstance().updateToSync)

                val sentenceDao = MyDatabase.getInstance().sentenceDao()
                for (sentence in sentenceDao.getAllSentences()) {
                    if (sentence.sessionRemoteId == welcomeRemoteId) {
                        sentenceDao.deleteSentence(sentence)
                    } else {
                        sentenceDao.insertSentence(Sentence(sentence.deviceId, sentence.sessionRemoteId, sentence.fileId,
                                sentence.startAt, sentence.endAt, sentence.content, sentence.contentForeign, userId = userId))
                        sentenceDao.deleteSentence(sentence)
                    }
                }

                val fileTaskDao = MyDatabase.getInstance().fileTaskDao()
                for (task in fileTaskDao.getAllExistedFileTask()) {
                    if (task.sessionId == welcomeRemoteId) {
                        fileTaskDao.remove(task)
                        d("remove welcome task $task")
                        continue
                    }
                    // Task id is "deviceId_sessionId_fileId", e.g. "12_1600_3".
                    val newTask = FileTask("${task.deviceId}_${task.sessionId}_${task.fileId}", task.deviceId,
                            "502000000000" + task.deviceId, task.sessionId, task.fileId, task.createOn,
                            task.duration, task.length, task.json, task.syncStatus, FrontStatus.Created, RecognizeStatus.Created,
                            0, null, userId, recognizedIndex = 0L)
                    d("add new task $newTask")
                    fileTaskDao.addNew(newTask)
                    fileTaskDao.remove(task)
                    d("remove old task $task")
                    val avc = FileCenter.getAvc(null, task.sessionId, task.fileId)
                    val mp3 = FileCenter.getMp3(null, task.sessionId, task.fileId)
                    // mkdir creates only the last folder level, so the parent of the cloud path
                    // must already exist for the move to land.
                    val cloudPath = FileUtil.getCloudPath(userId)
                    if (!cloudPath.exists()) {
                        cloudPath.mkdir()
                    }
                    if (avc.exists()) {
                        // The moved file keeps its name and goes directly into the user's cloud
                        // folder.
                        avc.renameTo(File(cloudPath, avc.name))
                    }
                    if (mp3.exists()) {
                        mp3.renameTo(File(cloudPath, mp3.name))
                    }
                    // The merges run once per finished task, so a session with several finished
                    // tasks is merged several times, each time after that task's files have moved.
                    if (task.syncStatus == SyncStatus.Finish) {
                        CloudService.getInstance().mergeJSON(task.sessionId)
                        CloudService.getInstance().mergeMp3File(task.sessionId)
                    }
                }

                val retransmissionDao = MyDatabase.getInstance().retransmissionDao()
                for (retransmission in retransmissionDao.getAllExistedRetransmission()) {
                    // The rebuilt retransmission passes 0L as its last argument rather than
                    // copying the old value.
                    retransmissionDao.addNew(Retransmission(retransmission.sessionId, retransmission.fileId,
                            retransmission.createOn, retransmission.start, retransmission.end, 0L))
                    retransmissionDao.remove(retransmission)
                }

                val translateDao = MyDatabase.getInstance().translateDao()
                for (translate in translateDao.getAllExistedTranslate()) {
                    translateDao.addNew(Translate(translate.deviceId, translate.remoteId, translate.sessionRemoteId,
                            translate.createOn, translate.from, translate.to, translate.fromLanguage,
                            translate.toLanguage, translate.isSource, translate.tts, translate.translateSessionId,
                            userId))
                    translateDao.remove(translate)
                }
                // Set only after every pass completes, so a crash anywhere above leaves the flag
                // at 0.
                update_21_22 = 1
            }
        }
    }

    /**
     * Persisted through Preference under key "update_21_22", so the value survives restarts; 0,
     * the default, means the migration has not finished.
     */
    var update_21_22 by Preference("update_21_22", 0)
}
