/*
 * Room queries on `sentence` rows. Each row belongs to a page (page_index) of a session and is
 * ordered within it by list_index; a single sentence is found by sid.
 */
package com.evrovan.teemo.translatepen.room

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query

@Dao
interface SentenceDao {

    @Query("SELECT * FROM `sentence` WHERE session_id = :sessionId AND page_index = :index order by list_index")
    fun getSentencesBySession(sessionId: String?, index: Int): List<Sentence>

    @Query("SELECT * FROM `sentence` WHERE group_id = :groupId order by list_index")
    fun getSentencesByGroup(groupId: String?): List<Sentence>

    /**
     * Both inserts use REPLACE, so a sentence whose key already exists overwrites the old row; the
     * list form takes all the items in one call.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertSentence(session: Sentence)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertSentences(list: List<Sentence>)

    @Delete
    fun deleteSentence(session: Sentence)

    @Delete
    fun deleteSentences(list: List<Sentence>)

    @Query("DELETE FROM `sentence` WHERE session_id = :sessionId AND page_index = :index")
    fun deleteSentencesBySession(sessionId: String?, index: Int)

    @Query("select * from `sentence`")
    fun getAllSentences(): List<Sentence>

    /**
     * Room expands the IntArray into one bound value per element for the IN list; rows come back
     * ordered by list_index, not in array order.
     */
    @Query("select * from `sentence` where session_id = :sessionId and page_index = :index and list_index in (:sentenceIdList)  order by list_index")
    fun getSentencesByIds(sessionId: String?, index: Int, sentenceIdList: IntArray): List<Sentence>

    /**
     * The bound is inclusive, so a timestamp equal to time is returned; there is no ORDER BY, so
     * the order is not guaranteed.
     */
    @Query("select * from `sentence` where session_id = :sessionId and page_index = :index and timestamp >= :time")
    fun getSentencesSince(sessionId: String?, index: Int, time: Long): List<Sentence>

    /**
     * BETWEEN is inclusive at both ends: start 100 and end 200 include timestamps 100 and 200.
     */
    @Query("select * from `sentence` where session_id = :sessionId and page_index = :index and timestamp between :start and :end  order by list_index")
    fun getSentencesInRange(sessionId: String?, index: Int, start: Long, end: Long): List<Sentence>

    @Query("select * from `sentence` where sid = :id")
    fun getSentence(id: String): Sentence?

    @Query("select * from `sentence` where session_id = :sessionId and page_index = :index and list_index = :listIndex limit 1")
    fun getSentenceByIndex(sessionId: String?, index: Int, listIndex: Int): Sentence?

    @Query("UPDATE `sentence` SET content = :content WHERE sid = :id")
    fun updateSentenceContent(id: String, content: String)

    /**
     * Matches by sid only, so the write applies to that sid whatever its session or page.
     */
    @Query("UPDATE `sentence` SET multi_result_word = :multiResultWord WHERE sid = :id")
    fun updateMultiResultWord(id: String, multiResultWord: String)

    // The names most recognition and sync code uses: (userId, session remoteId).
    fun addNew(sentence: Sentence)
    fun remove(sentence: Sentence)
    fun getSentencesBySessionId(userId: String?, remoteId: Int): List<Sentence>
    fun removeBySessionId(userId: String?, remoteId: Int)
}
