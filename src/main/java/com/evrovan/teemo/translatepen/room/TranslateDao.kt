/*
 * Reads and writes the Translate table through Room, with most queries scoped to one userId and
 * some also to a session or creation time. Rows with no owner are found with
 * getAllExistedTranslate and can be given an owner one at a time with updateExistedDatabase. The
 * LiveData queries emit again whenever the table changes, while the List queries run once on the
 * calling thread.
 */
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

    /**
     * IS NULL is needed because userId = NULL is never true in SQL.
     */
    @Query("SELECT * FROM Translate WHERE userId is NULL ")
    fun getAllExistedTranslate():List<Translate>

    @Update
    fun update(translate: Translate)

    /**
     * Passing null for userId clears the owner, so the row shows up in getAllExistedTranslate
     * again.
     */
    @Query("UPDATE Translate SET userId=:userId WHERE id=:id")
    fun updateExistedDatabase(id: String, userId :String?)

    /**
     * A row with the same primary key is deleted and the new one is inserted.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addNew(translate: Translate)

    @Delete
    fun remove(translate: Translate)

    /**
     * A null userId matches no rows, so the list is empty.
     */
    @Query("SELECT * FROM Translate WHERE userId = :userId ")
    fun getLiveAllTranslate(userId: String?) : LiveData<List<Translate>>

    @Query("SELECT * FROM Translate WHERE userId = :userId  AND sessionRemoteId = :id")
    fun getBySessionId(userId: String?, id:Long) : List<Translate>

    @Query("SELECT remoteId FROM Translate WHERE userId = :userId  AND sessionRemoteId = :id")
    fun getRemoteIdsBySessionId(userId: String?, id:Long) : List<Int>

    /**
     * This returns the session's rows plus any row from another session whose createOn is strictly
     * later than time.
     */
    @Query("SELECT * FROM Translate WHERE userId = :userId  AND (translateSessionId = :id  or createOn > :time)")
    fun getLiveByIdOrTime(userId: String?, id:Long, time:Long) : LiveData<List<Translate>>

    @Query("SELECT * FROM Translate WHERE userId = :userId  AND sessionRemoteId = :id")
    fun getLiveBySessionId(userId: String?, id:Long) : LiveData<List<Translate>>

    /**
     * If several rows share this remoteId, only one of them is returned.
     */
    @Query("SELECT * FROM Translate WHERE userId = :userId  AND remoteId = :id")
    fun getTranslate(userId: String?, id : Int) : Translate

    // The same table under the names the translation screens use (TranslateDaoImpl's queries).
    fun insertTranslate(translate: Translate)
    fun updateTranslate(translate: Translate)
    fun deleteTranslate(translate: Translate)
    fun insertTranslates(translates: List<Translate>)
    fun observeTranslates(userId: String?, from: Long): LiveData<List<Translate>>
    fun getTranslatesSince(userId: String?, from: Long): List<Translate>
    fun observeTranslatesSince(userId: String?, translateSessionId: Long): LiveData<List<Translate>>
    fun getTranslatesBefore(userId: String?, translateSessionId: Long): List<Translate>
    fun getAllTranslates(): List<Translate>
    fun getTranslates(where: String?): List<Translate>
}
