/*
 * Reads and writes tb_file_task rows through Room, which generates the implementation of this
 * interface. Most queries select rows by device_id and remote_id, and the single-row operations
 * add page. The :argN placeholders refer to parameters by position, so :arg0 is the first
 * parameter, and reordering parameters changes which value fills which column.
 * SynchronizedFileTaskDao wraps an instance of this interface and forwards each call under a lock.
 */
package com.evrovan.teemo.translatepen.room

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update

@Dao
interface FileTaskDao {

    @Query("select * from tb_file_task")
    fun findAllFileTasks(): List<FileTask>

    /**
     * A null deviceId binds SQL NULL, and device_id = NULL is never true, so the result is then an
     * empty list; the same holds for every deviceId filter in this interface.
     */
    @Query("select * from tb_file_task where device_id=:arg0")

    /**
     * filter tasks belongs to given deviceId.
     */
    fun findFileTasksByDeviceId(deviceId:String?): List<FileTask>

    @Query("select * from tb_file_task where device_id=:arg0 and remote_id=:arg1")
    /**
     * filter tasks belongs to given deviceId and remoteId.
     */
    fun findFileTasksByDeviceIdAndRemoteId(deviceId: String?, remoteId: Int): List<FileTask>

    /**
     * Returns null when no row matches deviceId, remoteId and page.
     */
    @Query("select * from tb_file_task where device_id=:arg0 and remote_id=:arg1 and page=:arg2")
    /**
     * find the task belongs to given deviceId, remoteId and page.
     */
    fun findFileTask(deviceId: String?, remoteId: Int, page: Int): FileTask?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    /**
     * insert given FileTask.
     */
    fun insertFileTask(task: FileTask)


    /**
     * Room matches the row by the entity's primary key and rewrites its columns; a task with no
     * stored row changes nothing.
     */
    @Update
    fun updateFileTask(task: FileTask)

    /**
     * With REPLACE, each listed task whose key already exists overwrites that row, so inserting
     * the same list twice leaves one row per key instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertFileTasks(tasks: MutableList<FileTask>)

    /**
     * Deletes by the task's primary key, so only that field of the passed object decides which row
     * goes.
     */
    @Delete
    fun deleteFileTask(task: FileTask)

    /**
     * delete tasks belongs to given deviceId and remoteId.
     */

    @Query("delete from tb_file_task where device_id=:arg0 and remote_id=:arg1")

    fun deleteFileTasksByDeviceIdAndRemoteId(deviceId: String?, remoteId: Int)

    /**
     * update task status belongs to given deviceId, remoteId and page.
     */
    @Query("update tb_file_task set status=:arg3 where device_id=:arg0 and remote_id=:arg1 and page=:arg2")
    fun updateTaskStatus(deviceId: String?, remoteId: Int, page: Int, status: Int)

    /**
     * Sets only recognize_progress on the one page; the other columns keep their values.
     */
    @Query("update tb_file_task set recognize_progress=:arg3 where device_id=:arg0 and remote_id=:arg1 and page=:arg2")
    fun updateRecognizeProgress(deviceId: String?, remoteId: Int, page: Int, recognize_progress: Int)

    @Query("update tb_file_task set sync_status=:arg3 where device_id=:arg0 and remote_id=:arg1 and page=:arg2")
    fun updateSyncStatus(deviceId: String?, remoteId: Int, page: Int,sync_status:SyncStatus)

    @Query("update tb_file_task set front_status=:arg3 where device_id=:arg0 and remote_id=:arg1 and page=:arg2")
    fun updateFrontStatus(deviceId: String?, remoteId: Int, page: Int,front_status:FrontStatus)

    /**
     * Writes sync_status and recognize_status in one UPDATE statement, so no reader sees one
     * changed without the other.
     */
    @Query("update tb_file_task set sync_status=:arg3,recognize_status=:arg4 where device_id=:arg0 and remote_id=:arg1 and page=:arg2")
    fun updateSyncAndRecognizeStatus(deviceId: String?, remoteId: Int, page: Int,sync_status:SyncStatus,recognize_status:RecognizeStatus)

    @Query("update tb_file_task set sync_status=:arg3,front_status=:arg4 where device_id=:arg0 and remote_id=:arg1 and page=:arg2")
    fun updateSyncAndFrontStatus(deviceId: String?, remoteId: Int, page: Int,sync_status:SyncStatus,front_status:FrontStatus)

    // The names the download and sync code uses for the same rows (userId, session remoteId, fileId).
    fun addNew(task: FileTask)
    fun remove(task: FileTask)
    fun save(task: FileTask)
    fun getBySessionId(userId: String?, sessionId: Int): List<FileTask>
    /**
     * The nullable return means a caller must handle the case where no task matches.
     */
    fun getFileTask(userId: String?, sessionId: Int, fileId: Int): FileTask?
    fun getSyncedFiles(userId: String?, sessionId: Int): List<FileTask>
    fun getAllExistedFileTask(): List<FileTask>
    fun removeBySessionId(userId: String?, sessionId: Int)
    /**
     * Overloads updateSyncStatus by arity: three arguments (userId, sessionId, status) select this
     * method, and four arguments (deviceId, remoteId, page, status) select the page-level one
     * above.
     */
    fun updateSyncStatus(userId: String?, sessionId: Int, status: SyncStatus)
    fun updateDuration(userId: String?, sessionId: Int, fileId: Int, duration: Int)
    fun updateSyncStatusAndRecogined(userId: String?, sessionId: Int, fileId: Int, syncStatus: SyncStatus, recognizeStatus: RecognizeStatus)
    fun updateSyncStatusAndFrontStatus(userId: String?, sessionId: Int, fileId: Int, syncStatus: SyncStatus, frontStatus: FrontStatus)
    fun updateWave(userId: String?, sessionId: Int, wave: ByteArray?)
}
