/*
 * Supplies the sound info DAO from MyDatabase using the application context, looked up again on
 * each call.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.SoundInfoDaoProxy

/**
 * A util function to get [SoundInfoDaoProxy]
 */
object SoundInfoDaoProvider : () -> SoundInfoDaoProxy {
    /**
     * Throws NullPointerException when App.getApplication() returns null.
     */
    override fun invoke(): SoundInfoDaoProxy = MyDatabase.getDatabase(App.getApplication()!!.applicationContext).getSoundInfoDao()
}
