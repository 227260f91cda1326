/*
 * Room DAO over tb_user_his: it returns every history row, unfiltered and unordered, and inserts a
 * row, replacing any row with a clashing key.
 */
package com.evrovan.teemo.translatepen.room

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query

@Dao
interface UserHisDao {
    @Query("select * from tb_user_his")
    fun getAllHistory(): List<UserHis>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertHistory(userHis: UserHis)
}
