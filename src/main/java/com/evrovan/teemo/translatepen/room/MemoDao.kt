/*
 * Keeps memos in tb_memo, where status 0 marks a live memo, and deletes set status to -1 instead
 * of removing the row. Every select filters on status=0 except countMemosByMemoId, which also
 * counts deleted rows. Memos are addressed either by user_id together with memo_id, or by the
 * integer id column.
 */
package com.evrovan.teemo.translatepen.room

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query

@Dao
interface MemoDao {

    @Query("select * from tb_memo where status=0 and user_id=:arg0")
    fun findMemosByUserId(userId:String):List<Memo>

    @Query("select id from tb_memo where status=0 and user_id=:arg0")
    fun findMemoIdsByUserId(userId:String):List<Int>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMemo(memo:Memo)


    @Query("update tb_memo set content=:arg2 where user_id=:arg0 and memo_id=:arg1")
    fun updateMemoContent(userId:String? , memoId:String ,content:String)

    @Query("update tb_memo set status=:arg2 where user_id=:arg0 and memo_id=:arg1")
    fun updateMemoStatus(userId:String?,memoId:String,status:Int)


    @Query("select count(1) from tb_memo where user_id=:arg0 and memo_id=:arg1")
    fun countMemosByMemoId(userId:String?,memoId:String):Int

    /**
     * Pages through live memos with the newest edit first: index 0 gives the most recently edited
     * memo, 1 the next, and an index at or past the count gives null.
     */
    @Query("select * from tb_memo where user_id=:arg0 and status=0 order by last_edit_time desc limit 1 offset :arg1")
    fun findMemoByIndex(userId:String?,index:Int): Memo?

    @Query("update tb_memo set title=:arg2 where user_id=:arg0 and memo_id=:arg1")
    fun updateMemoTitle(userId:String?,memoId:String,title:String)

    @Query("update tb_memo set status=-1 where id=:arg0")
    fun deleteMemoById(id:Int)

    /**
     * Uses the same ordering and offset as findMemoByIndex but reads only the title.
     */
    @Query("select title from tb_memo where user_id=:arg0 and status=0 order by last_edit_time desc limit 1 offset :arg1")
    fun findMemoTitle(userId:String?,index:Int):String?

    @Query("update tb_memo set last_edit_time=:arg2 where user_id=:arg0 and memo_id=:arg1")
    fun updateMemoLastEditTime(userId:String?,memoId:String,last_edit_time:String)

    @Query("UPDATE tb_memo set status = -1 where memo_id = :arg0")
    fun deleteMemo(memoId:String)

}
