package com.evrovan.teemo.translatepen.room

import android.arch.lifecycle.LiveData
import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update

@Dao
interface TranslateDao {

    @Query("SELECT * FROM Translate WHERE userId is NULL ")
    fun getAllExistedTranslate():List<Translate>

    /**
     * Matches by primary key. A Translate that is not yet stored is left out, not inserted.
     */
    @Update
    fun update(translate: Translate)

    @Query("UPDATE Translate SET id=:id And userId=:userId")
    fun updateExistedDatabase(id: String, userId :String?)

    /**
     * REPLACE overwrites a stored translation with the same key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addNew(translate: Translate)

    @Delete
    fun remove(translate: Translate)

    /**
     * LiveData emits again on every change to the Translate table.
     */
    @Query("SELECT * FROM Translate WHERE userId = :userId ")
    fun getLiveAllTranslate(userId: String?) : LiveData<List<Translate>>

    @Query("SELECT * FROM Translate WHERE userId = :userId  AND sessionRemoteId = :id")
    fun getBySessionId(userId: String?, id:Long) : List<Translate>

    /**
     * Selects only the remoteId column, so whole rows are not loaded.
     */
    @Query("SELECT remoteId FROM Translate WHERE userId = :userId  AND sessionRemoteId = :id")
    fun getRemoteIdsBySessionId(userId: String?, id:Long) : List<Int>

    @Query("SELECT * FROM Translate WHERE userId = :userId  AND translateSessionId = :id  or createOn > :time")
    fun getLiveByIdOrTime(userId: String?, id:Long, time:Long) : LiveData<List<Translate>>

    @Query("SELECT * FROM Translate WHERE userId = :userId  AND sessionRemoteId = :id")
    fun getLiveBySessionId(userId: String?, id:Long) : LiveData<List<Translate>>

    @Query("SELECT * FROM Translate WHERE userId = :userId  AND remoteId = :id")
    fun getTranslate(userId: String?, id : Int) : Translate

}
