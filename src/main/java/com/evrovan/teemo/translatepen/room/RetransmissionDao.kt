/*
 * Room queries on the `retransmission` table, keyed by session and `index`. The column name
 * `index` is quoted in backticks because INDEX is an SQL keyword.
 */
package com.evrovan.teemo.translatepen.room

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query

@Dao
interface RetransmissionDao {

    /**
     * REPLACE overwrites a row with the same key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertRetransmission(item: Retransmission)

    @Delete
    fun deleteRetransmission(item: Retransmission)

    @Query("SELECT * FROM `retransmission` WHERE session = :sessionId AND `index` = :index order by `index`")
    fun getRetransmissions(sessionId: String?, index: Int): List<Retransmission>

    /**
     * BETWEEN includes both ends: start 3 and end 5 return indexes 3, 4 and 5 in that order, and a
     * start greater than the end returns an empty list.
     */
    @Query("SELECT * FROM `retransmission` WHERE session = :sessionId AND `index` BETWEEN :start AND :end order by `index`")
    fun getRetransmissionsByRange(sessionId: String?, start: Int, end: Int): List<Retransmission>

    @Query("DELETE FROM `retransmission` WHERE session = :sessionId AND `index` = :index")
    fun deleteRetransmissions(sessionId: String?, index: Int)

    @Query("SELECT * FROM `retransmission` WHERE session = :sessionId order by `index`")
    fun getRetransmissionsBySession(sessionId: String?): List<Retransmission>

    /**
     * There is no session filter and no ORDER BY, so all rows come back in no guaranteed order.
     */
    @Query("SELECT * FROM `retransmission`")
    fun getAllRetransmissions(): List<Retransmission>

    // The names the download code uses: (userId, session remoteId[, fileId]).
    fun addNew(item: Retransmission)
    fun remove(item: Retransmission)
    fun removeBySessionId(userId: String?, sessionId: Int)
    fun getRetransmissions(userId: String?, sessionId: Int, fileId: Int): List<Retransmission>
    fun getAllExistedRetransmission(): List<Retransmission>
}
