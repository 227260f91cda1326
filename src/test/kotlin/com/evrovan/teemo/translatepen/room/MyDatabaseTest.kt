/*
 * Builds a version-17 SQLite file by hand, then lets the app open it through MyDatabase and checks
 * that the old rows survive migration. It then writes a new session, record and sentences, updates
 * the summary, and reads everything back through the DAOs. All DAO calls run inside offMain on a
 * separate thread.
 */
package com.evrovan.teemo.translatepen.room

import android.database.sqlite.SQLiteDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import com.evrovan.teemo.translatepen.App
import java.util.concurrent.Executors

/**
 * The database as the app builds it (Room finds MyDatabase_Impl by name): a version-17 file, the
 * oldest the migrations reach, opens at 37 with its rows, then a session with its record and
 * sentences goes in and comes back through the DAOs the app uses.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // the app is started below, over an old database file
class MyDatabaseTest {
    /**
     * Runs block on a new single-thread executor and waits for it. get() rethrows any failure
     * wrapped in ExecutionException. Room rejects queries on the main thread by default, so every
     * DAO call goes through here.
     */
    private fun <T> offMain(block: () -> T): T = Executors.newSingleThreadExecutor().submit(block).get()

    @Test
    fun version17FileMigratesAndSessionsRoundTrip() {
        val context = RuntimeEnvironment.getApplication()
        // The old file is created under the name the app's database uses, and before the app
        // starts, so Room finds an existing file to migrate.
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("DaiDatabase.db").apply { parentFile!!.mkdirs() }, null).apply {
            execSQL("CREATE TABLE Session (deviceId TEXT NOT NULL, remoteId INTEGER NOT NULL, type TEXT NOT NULL, title TEXT NOT NULL, summary TEXT NOT NULL, timestamp INTEGER NOT NULL, syncStatus TEXT NOT NULL, recognizing INTEGER NOT NULL, wave BLOB, duration INTEGER, partResult TEXT, PRIMARY KEY(remoteId))")
            execSQL("CREATE TABLE Sentence (deviceId TEXT NOT NULL, sessionRemoteId INTEGER NOT NULL, fileId INTEGER NOT NULL, startAt INTEGER NOT NULL, endAt INTEGER NOT NULL, content TEXT NOT NULL, contentForeign TEXT NOT NULL, id TEXT NOT NULL, PRIMARY KEY(id))")
            execSQL("CREATE TABLE Translate (deviceId TEXT NOT NULL, remoteId INTEGER NOT NULL, sessionRemoteId INTEGER NOT NULL, createOn INTEGER NOT NULL, `from` TEXT NOT NULL, `to` TEXT NOT NULL, fromLanguage TEXT NOT NULL, toLanguage TEXT NOT NULL, isSource INTEGER NOT NULL, tts TEXT NOT NULL, id TEXT NOT NULL, PRIMARY KEY(id))")
            execSQL("CREATE TABLE FileTask (token TEXT NOT NULL, deviceId TEXT NOT NULL, sessionId INTEGER NOT NULL, fileId INTEGER NOT NULL, createOn INTEGER NOT NULL, duration INTEGER NOT NULL, json TEXT NOT NULL, syncStatus TEXT NOT NULL, recognizing INTEGER NOT NULL, wave BLOB, id TEXT NOT NULL, PRIMARY KEY(id))")
            // Values in column order: deviceId '12', remoteId 1600, type, title, summary,
            // timestamp, syncStatus 'Finish', recognizing 0, no wave, duration 59000 and an empty
            // partResult.
            execSQL("INSERT INTO Session VALUES ('12', 1600, 'Shorthand', 'old meeting', 'notes', 1600000, 'Finish', 0, NULL, 59000, '')")
            // The id '12-1600-1-0' joins the row's deviceId, sessionRemoteId, fileId and startAt.
            execSQL("INSERT INTO Sentence VALUES ('12', 1600, 1, 0, 6000, 'hello', '', '12-1600-1-0')")
            // Sets SQLite's user_version, which Room reads to choose the migrations that start
            // from 17.
            version = 17
            close()
        }
        App.initialize(context)

        val db = MyDatabase.getInstance(context)
        offMain {
            // single() also asserts that exactly one session row survived.
            val old = db.getSessionDao().getAllExistedSession().single()
            assertEquals("old meeting", old.title)
            assertEquals(SyncStatus.Finish, old.syncStatus)
            // The version-17 Session table has no recordType column, so Common is the value the
            // migrations give old rows.
            assertEquals(RecordType.Common, old.recordType)
            assertEquals("hello", db.getSentenceDao().getAllSentences().single().content)

            // Constructor arguments before the named ones are deviceId "12", remoteId 1700, serial
            // "SN1", type, title, summary, timestamp and sync status; userId "u1" scopes the
            // lookups below.
            val session = Session("12", 1700, "SN1", SessionType.Shorthand, "new meeting", "", 1700000L, SyncStatus.Synchronized,
                    recognizing = 0, userId = "u1", thumbnail = mutableListOf("a.png"))
            db.getSessionDao().insertSession(session)
            db.getRecordDao().insertRecord(Record("12", 1700, "r-1700", userId = "u1"))
            db.getSentenceDao().insertSentences(listOf(
                    Sentence("12", 1700, 1, 0L, 3000L, "first", "", userId = "u1"),
                    Sentence("12", 1700, 1, 3000L, 5000L, "second", "", userId = "u1")))
            db.getSessionDao().updateSummary("u1", 1700, "two sentences")

            val back = db.getSessionDao().getSessionByRId("u1", 1700)
            assertNotNull(back)
            assertEquals("two sentences", back!!.summary)
            assertEquals(listOf("a.png"), back.thumbnail)
            // Whole-object equality means every field, including the thumbnail list and userId,
            // must round-trip, with only the summary changed by updateSummary.
            assertEquals(session.copy(summary = "two sentences"), back)
            assertEquals("r-1700", db.getRecordDao().getRecord("u1", 1700)!!.recordId)
            // The query must return "first" before "second"; their start times are 0 and 3000.
            assertEquals(listOf("first", "second"), db.getSentenceDao().getSentencesBySession("u1", 1700).map { it.content })
        }
    }
}
