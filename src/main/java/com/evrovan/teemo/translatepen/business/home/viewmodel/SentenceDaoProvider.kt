/*
 * Supplies the sentence DAO as a Function0, fetched through MyDatabase.getInstance with the stored
 * application on each invoke.
 */
package com.evrovan.teemo.translatepen.business.home.viewmodel

import android.app.Application
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.SentenceDao

class SentenceDaoProvider(private val application: Application) : Function0<SentenceDao> {
    override fun invoke() : SentenceDao {
        return MyDatabase.getInstance(application).sentenceDao()
    }
}
