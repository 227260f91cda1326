/*
 * Stores outline sentences in tb_outline_sentence and returns them for one user, device and
 * outline, sorted by page and then offset, either for all pages or for a single page. Inserts
 * replace on conflict, and a delete clears all of an outline's sentences.
 */
package com.evrovan.teemo.translatepen.room

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query

@Dao
interface OutlineSentenceDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertSentences(sentenceList:MutableList<OutlineSentence>)

    @Query("select * from tb_outline_sentence where user_id=:arg0 and device_id=:arg1 and outline_id=:arg2 order by page,offset")
    fun findSentences(userId:String?,deviceId:String, outlineId: Int):MutableList<OutlineSentence>?
    
    @Query("select * from tb_outline_sentence where user_id = :arg0 and device_id=:arg1 and outline_id=:arg2 and page=:arg3 order by page,offset")
    fun findSentencesPage(userId: String?, deviceId: String, outlineId: Int ,page:Int):MutableList<OutlineSentence>?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertSentence(sentence:OutlineSentence)

    /**
     * Removes every sentence of the outline at once, matching the same three columns that
     * findSentences reads.
     */
    @Query("delete from tb_outline_sentence where user_id=:arg0 and device_id=:arg1 and outline_id=:arg2")
    fun deleteSentences(userId: String?,deviceId: String,outlineId: Int)

}
