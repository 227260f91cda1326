/*
 * Forwards every UserDao call to the wrapped DAO under this wrapper's ReentrantLock after
 * checkOpen and returns results unchanged, so a null from getLoginUser or getUserById passes
 * straight through. Calls through one wrapper never overlap, but the lock does not group several
 * calls into one unit.
 */
package com.evrovan.teemo.translatepen.room

import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

// Runs every call of the wrapped UserDao under one lock.
class LockedUserDao(private val userDao: UserDao) : UserDao {
    override fun getUserById(userId: String): User? {
        lock.withLock {
            checkOpen()
            return userDao.getUserById(userId)
        }
    }

    override fun getLoginUser(): User? {
        lock.withLock {
            checkOpen()
            return userDao.getLoginUser()
        }
    }

    override fun insertUser(user: User) {
        lock.withLock {
            checkOpen()
            userDao.insertUser(user)
        }
    }

    override fun updateUser(user: User) {
        lock.withLock {
            checkOpen()
            userDao.updateUser(user)
        }
    }

    /**
     * Arguments keep the order of UserDao.updateUserProfile, with userId last; the update query
     * matches rows on userId.
     */
    override fun updateUserProfile(nickname: String, gender: String, age: Int, career: String, header: String, userId: String) {
        lock.withLock {
            checkOpen()
            userDao.updateUserProfile(nickname, gender, age, career, header, userId)
        }
    }

    /**
     * Holds the lock while every row of tb_user is deleted.
     */
    override fun clearUsers() {
        lock.withLock {
            checkOpen()
            userDao.clearUsers()
        }

    }

    override fun updateSgUnionId(userId: String, sgUnionId: String) {
        lock.withLock {
            checkOpen()
            userDao.updateSgUnionId(userId, sgUnionId)
        }
    }

    override fun getUsersByUserId(userId: String): List<User> {
        lock.withLock {
            checkOpen()
            return userDao.getUsersByUserId(userId)
        }
    }

    /**
     * userId may be null here, although updateUserProfile and updateSgUnionId require it.
     */
    override fun updateHeader(userId: String?, header: String) {
        lock.withLock {
            checkOpen()
            userDao.updateHeader(userId, header)
        }
    }

    override fun updateNickname(userId: String?, nickName: String) {
        lock.withLock {
            checkOpen()
            userDao.updateNickname(userId, nickName)
        }
    }

    /**
     * Initialized with the instance, before any override can run.
     */
    private val lock = ReentrantLock()

    /**
     * Same lock-then-checkOpen order as the block-bodied overrides.
     */
    override fun deleteUser(user: User) = lock.withLock { checkOpen(); userDao.deleteUser(user) }
}
