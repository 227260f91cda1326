/*
 * Room DAO for tb_user, keyed by user_id: it reads rows, inserts or updates whole users, changes
 * single columns of the rows that match a user_id, and deletes one user or all of them.
 */
package com.evrovan.teemo.translatepen.room

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update

@Dao
interface UserDao {
    /**
     * With several rows present, limit 1 without order by returns whichever row SQLite yields
     * first.
     */
    @Query("select * from tb_user limit 1")
    fun getLoginUser(): User?

    @Query("select * from tb_user where user_id = :userId")
    fun getUserById(userId: String): User?

    @Query("select * from tb_user where user_id = :userId")
    fun getUsersByUserId(userId: String): List<User>

    /**
     * REPLACE deletes any row with a clashing key and then inserts this one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertUser(user: User)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateUser(user: User)

    /**
     * The header argument is written to the avatar column.
     */
    @Query("update tb_user set avatar = :header where user_id = :userId")
    fun updateHeader(userId: String?, header: String)

    @Query("update tb_user set nickname = :nickname, gender = :gender, age = :age,career = :career,avatar = :header where user_id = :userId")
    fun updateUserProfile(nickname: String,gender:String,age:Int,career:String,header:String,userId: String)

    @Query("update tb_user set nickname = :nickName where user_id = :userId")
    fun updateNickname(userId: String?, nickName: String)

    /**
     * Deletes every row, with no filter.
     */
    @Query("delete from tb_user")
    fun clearUsers()

    @Query("UPDATE tb_user SET suid = :sgUnionId WHERE user_id = :userId")
    fun updateSgUnionId(userId: String, sgUnionId: String)

    @Delete
    fun deleteUser(user: User)
}
