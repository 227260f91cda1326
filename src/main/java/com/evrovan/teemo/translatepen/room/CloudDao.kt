/*
 * Room queries that read and write `cloud` rows for one user, keyed by user_id and remote_id; the
 * unannotated methods at the end have no SQL here.
 */
package com.evrovan.teemo.translatepen.room

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query

@Dao
interface CloudDao {
    /**
     * REPLACE removes a row that clashes on a key and inserts the new one, so a second insert with
     * the same primary key leaves one row holding the newer values.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCloud(cloud: Cloud)

    @Delete
    fun deleteCloud(cloud: Cloud)

    /**
     * A null userId binds NULL, and user_id = NULL is never true in SQL, so the result is null.
     */
    @Query("SELECT * FROM `cloud` WHERE user_id = :userId AND remote_id = :remoteId LIMIT 1")
    fun getCloud(userId: String?, remoteId: Int): Cloud?

    @Query("SELECT * FROM `cloud` WHERE user_id = :userId ORDER BY create_time DESC")
    fun getClouds(userId: String?): List<com.evrovan.teemo.translatepen.room.Cloud>

    /**
     * Filters on remote_id alone, so matching rows of every user are removed.
     */
    @Query("DELETE FROM `cloud` WHERE remote_id = :id")
    fun deleteClouds(id: Int)

    // The names the sync code uses for the same rows.
    fun addNew(cloud: Cloud)
    fun remove(cloud: Cloud)
    fun save(cloud: Cloud)
    fun updateMetadata(userId: String?, remoteId: Int, metadata: String?)
    fun getBySessionId(userId: String?, remoteId: Int): Cloud?
    fun getBySessionIdAndUserId(remoteId: Int, userId: String?): Cloud?
    fun getById(userId: String?, id: Long): Cloud?
    fun getAllCloud(userId: String?): List<Cloud>
    fun getMoreCloud(remoteId: Int, pageSize: Int, userId: String?): List<Cloud>
}
