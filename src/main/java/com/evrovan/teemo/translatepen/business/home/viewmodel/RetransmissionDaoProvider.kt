/*
 * Supplies the retransmission DAO as a Function0; each invoke asks MyDatabase.getInstance with the
 * held application, then takes its DAO.
 */
package com.evrovan.teemo.translatepen.business.home.viewmodel

import android.app.Application
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.RetransmissionDao

class RetransmissionDaoProvider(private val application: Application): Function0<RetransmissionDao> {
    override fun invoke() : RetransmissionDao {
        return MyDatabase.getInstance(application).retransmissionDao()
    }
}
