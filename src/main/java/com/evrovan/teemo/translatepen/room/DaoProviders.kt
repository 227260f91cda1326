/*
 * Gives callers shared access to the session and sentence DAOs of MyDatabase, looking each DAO up
 * only when it is first read. SessionDaoHolder is a process-wide singleton. It builds Session
 * objects in memory, forwards single-column session updates to SessionDao, and maps a device and
 * session id to files through TranslatePenFiles. A session made by createDefaultSession or
 * createSession exists only in memory until it is passed to insertSession. SentenceDaoHolder has
 * no factory, so each instance keeps its own lazy lookup.
 */
package com.evrovan.teemo.translatepen.room

import android.content.Context
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.manager.TranslatePenFiles
import java.io.File

class DaoProviders {

    class SessionDaoHolder(context: Context){
        companion object SessionDaoHolderFactory{
            /**
             * Volatile so that a thread which reads a non-null value also sees the fully built
             * holder.
             */
            @Volatile private  var instance:SessionDaoHolder? = null

            /**
             * Double-checked locking: the outer test skips the lock once the holder exists, and
             * the inner test stops two threads that both saw null from each building one. The lazy
             * lookup captures the context of the first call and keeps it, so contexts passed later
             * are ignored.
             */
            fun getInstance(context: Context):SessionDaoHolder {
                if (instance == null) {
                    synchronized(SessionDaoHolder::class.java) {
                        if (instance == null) {
                            instance = SessionDaoHolder(context)
                        }
                    }
                }
                return instance!!
            }
        }

        /**
         * Deferred until sessionDao is first read; Kotlin's default lazy is synchronized, so
         * concurrent first reads resolve the DAO once.
         */
        private val sessionDaoLazy = lazy { MyDatabase.getInstance(context).getSessionDao() }

        fun markSynchronized(deviceId: String?, sessionId: Int) {
            sessionDao.updateSyncStatus(deviceId, sessionId, SyncStatus.Synchronized)
        }
        val sessionDao: SessionDao
            get() = sessionDaoLazy.value

        /**
         * Builds a session that starts already Recognized; nothing is stored until insertSession.
         */
        fun createDefaultSession(deviceId: String, sn: String, sessionType: SessionType, recordType: RecordType, title: String): Session {
            val timestamp = System.currentTimeMillis()
            // Whole seconds, truncated to Int, become remoteId; for example 5,432,999 ms gives
            // 5,432, so two sessions created within the same second get equal remoteIds.
            val ts = (timestamp / 1000).toInt()
            val session = Session(
                    deviceId = deviceId,
                    remoteId = ts,
                    sn = sn,
                    type = sessionType,
                    title = title,
                    timestamp = timestamp,
                    syncStatus = SyncStatus.Recording,
                    frontStatus = FrontStatus.Processed,
                    recognizeStatus = RecognizeStatus.Recognized,
                    recognizing = 0,
                    userId = App.getInstance()?.getUserId(),
                    summary = "",
                    updatedAt = timestamp,
                    duration = 0,
                    recordType = recordType)
            return session
        }

        /**
         * Unlike createDefaultSession this starts at Created with realtime transfer and the given
         * language; the schema keeps no column for spiltTaskId. Not stored here.
         */
        fun createSession(deviceId: String, sn: String, sessionType: SessionType, recordType: RecordType, title: String,language:String,spiltTaskId:Boolean):Session{
            val timestamp = System.currentTimeMillis()
            val ts = (timestamp / 1000).toInt()
            val session = Session(deviceId = deviceId,
                    remoteId = ts,
                    sn = sn,
                    type = sessionType,
                    title = title,
                    timestamp = timestamp,
                    syncStatus = SyncStatus.Recording,
                    frontStatus = FrontStatus.Processed,
                    recognizeStatus = RecognizeStatus.Created,
                    recognizing = 0,
                    storageStatus = StorageStatus.Create,
                    transferStatus = TransferStatus.Realtime,
                    userId = App.getInstance()?.getUserId(),
                    summary = "",
                    updatedAt = timestamp,
                    duration = 0,
                    recordType = recordType,
                    language = language
            )
            return session
        }

        fun insertSession(session: Session) {
            sessionDao.insertSession(session)
        }

        /** status is the recorded length in ms (the phone recorder passes it), kept as the duration. */
        fun updateStatus(deviceId: String?, sessionId: Int, status: Int) {
            sessionDao.updateDuration(deviceId, sessionId, status)
        }

        fun updateSummary(deviceId: String?, sessionId: Int, summary: String) {
            sessionDao.updateSummary(deviceId, sessionId, summary)
        }

        fun updateLanguage(deviceId: String?, sessionId: Int, language: String) {
            sessionDao.updateLanguage(deviceId, sessionId, language)
        }

        /**
         * These four lookups forward to TranslatePenFiles and never touch sessionDao, so they do
         * not open the database.
         */
        fun getTempFile(deviceId: String?, sessionId: Int, type: String): File {
            return TranslatePenFiles.getNrFile(deviceId, sessionId, type)
        }

        fun getRecordFile(deviceId: String?, sessionId: Int): File {
            return TranslatePenFiles.getJsonFile(deviceId, sessionId)
        }

        fun getTextFile(deviceId: String?, sessionId: Int, type: String): File {
            return TranslatePenFiles.getExtFile(deviceId, sessionId, type)
        }

        fun getAudioFile(deviceId: String?, sessionId: Int, type: String): File {
            return TranslatePenFiles.getMpFile(deviceId, sessionId, type)
        }
    }

    /**
     * Not a singleton like SessionDaoHolder; whether its instances share one database is up to
     * MyDatabase.getInstance.
     */
    class SentenceDaoHolder(context: Context){
        companion object

        private val sentenceDaoLazy = lazy { MyDatabase.getInstance(context).getSentenceDao() }
        val sentenceDao: SentenceDao
            get() = sentenceDaoLazy.value

        fun insertSentence(sentence: Sentence) {
            sentenceDao.insertSentence(sentence)
        }
    }

}
