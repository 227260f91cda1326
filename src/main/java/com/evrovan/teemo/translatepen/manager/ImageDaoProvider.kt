/*
 * Supplies the ImageDao from MyDatabase built on the application context, and throws if
 * App.getApplication() returns null.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.room.ImageDao
import com.evrovan.teemo.translatepen.room.MyDatabase

object ImageDaoProvider : () -> ImageDao {
    override fun invoke(): ImageDao = MyDatabase.getDatabase(App.getApplication()!!.applicationContext).getImageDao()
}
