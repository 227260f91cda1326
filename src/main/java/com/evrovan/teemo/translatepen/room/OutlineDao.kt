/*
 * Stores outlines in tb_outline, identified by user_id, device_id, remote_id and outline_index,
 * and returns a recording's outlines in record_start_time order. Inserts replace rows whose key
 * already exists. findOutline and updateOutlineLabel match without user_id, so they reach rows
 * regardless of which user owns them.
 */
package com.evrovan.teemo.translatepen.room

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query

@Dao
interface OutlineDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOutline(outline:Outline)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertOutlines(outlineList:MutableList<Outline>)

    /**
     * The SQL names device_id first, but :arg1 is still deviceId and :arg0 is userId, because
     * binding follows parameter order.
     */
    @Query("delete from tb_outline where device_id = :arg1 and user_id = :arg0 and remote_id = :arg2 ")
    fun deleteOutlines(userId:String?,deviceId: String , remoteId: Int)

    @Query("select * from tb_outline where user_id=:arg0 and device_id=:arg1 and remote_id = :arg2 order by record_start_time")
    fun findOutlinesByDevice(userId: String?,deviceId:String,remoteId: Int): List<Outline>?

    @Query("select * from tb_outline where user_id = :arg0 and remote_id=:arg1 and device_id=:arg2 and outline_index=:arg3")
    fun findOutlineByDevice(userId: String?,remoteId:Int,deviceId: String,outlineId: Int):Outline?

    @Query("select * from tb_outline where device_id=:arg0 and remote_id=:arg1 and outline_index=:arg2")
    fun findOutline(deviceId: String?,remoteId: Int,outlineId: Int):Outline?

    @Query("update tb_outline set label=:arg3 where device_id=:arg0 and remote_id=:arg1 and outline_index=:arg2")
    fun updateOutlineLabel(deviceId: String?,remoteId: Int,outlineId: Int,label:String)

    /**
     * Collects each distinct non-null label the user has set across all of their outlines.
     */
    @Query("select distinct label from tb_outline where user_id = :arg0 and label is not null")
    fun findLabels(userId:String?):List<String>
    @Delete
    fun deleteOutline(outline: Outline)
}
