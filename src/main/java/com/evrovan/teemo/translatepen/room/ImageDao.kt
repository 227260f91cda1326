/*
 * Stores and reads tb_image rows grouped by collection_id, and returns a collection's images in
 * ascending page order. Unlike the :argN queries elsewhere, the delete binds :collection_id by
 * parameter name, so renaming that parameter breaks the query.
 */
package com.evrovan.teemo.translatepen.room

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query

@Dao
interface ImageDao {

    @Query("SELECT * FROM tb_image WHERE collection_id=:arg0 ORDER BY page ASC")
    fun findImagesByCollectionId(collection_id:String): List<Image>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertImages(imageList:MutableList<Image>)

    @Query("delete from tb_image where collection_id=:collection_id")
    fun deleteImagesByCollectionId(collection_id:String)

}
