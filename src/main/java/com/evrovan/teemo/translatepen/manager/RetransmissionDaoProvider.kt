/*
 * Supplies the RetransmissionDao from MyDatabase using the application context. Because it
 * implements Function0, it can be handed over as a factory wherever a lazy supplier is wanted.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.RetransmissionDao

object RetransmissionDaoProvider: Function0<RetransmissionDao> {
    override fun invoke(): RetransmissionDao {
        return provide()
    }

    fun provide(): RetransmissionDao {
        return MyDatabase.getDatabase(App.getApplication()!!.applicationContext).getRetransmissionDao()
    }
}
