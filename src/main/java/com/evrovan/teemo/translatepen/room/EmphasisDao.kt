/*
 * Reads, replaces and deletes the emphasis rows of one session in tb_emphasis; reads come back
 * ordered by timeStamp, and inserting a row with an existing key overwrites it.
 */
package com.evrovan.teemo.translatepen.room

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query

@Dao
interface EmphasisDao {
    @Query("select * from tb_emphasis where sessionId = :sessionId order by timeStamp")
    fun queryEmphases(sessionId: String):List<Emphasis>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertEmphases(emphases: List<Emphasis>)

    @Query("delete from tb_emphasis where sessionId = :sessionId ")
    fun deleteEmphases(sessionId: String)
}
