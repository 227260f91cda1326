/*
 * Deletes `search` rows matching session_id and record_id; a null sessionId matches no row.
 */
package com.evrovan.teemo.translatepen.room

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Query

@Dao
interface SearchDao {

    @Query("DELETE FROM `search` WHERE session_id = :sessionId AND record_id = :id")
    fun deleteSearchRecord(sessionId: String?, id: Int)
}
