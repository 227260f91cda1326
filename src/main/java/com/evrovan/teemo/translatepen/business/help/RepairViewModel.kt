/*
 * Packs the app's logs and uploads them as feedback, together with the serial numbers stored in
 * the user history table, inside runInBackground. loadingState is posted true before the work
 * starts. It is posted false on the no-log path and in both upload callbacks, so an observer can
 * follow progress. postValue is used because it may be called from any thread.
 */
package com.evrovan.teemo.translatepen.business.help

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logInfo
import com.evrovan.teemo.log.util.toast
import com.evrovan.teemo.log.LogServiceManager
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.util.TimeUtils
import com.evrovan.teemo.translatepen.util.runInBackground
import java.io.File
import org.json.JSONObject

/**
 * 修复机器页面
 */
class RepairViewModel(application: Application): AndroidViewModel(application) {

    val loadingState = MutableLiveData<Boolean>()

    /**
     * The DAO is created on first use, which happens inside the background block.
     */
    val userHisDao by lazy {
        MyDatabase.getInstance(application).userHisDao()
    }

    /**
     * 提交日志
     */
    fun submitFeedbackLog() {
        loadingState.postValue(true)
        runInBackground {
            LogServiceManager.getInstance().packLogs().apply {
                // A null result shows the no-log message and ends loading without any upload.
                if (this == null) {
                    App.application?.let {
                        it.toast(TimeUtils.getString(R.string.no_log_msg))
                    }
                    loadingState.postValue(false)
                } else {

                    App.application?.let {

                        val paramJson = JSONObject()
                        paramJson.put("type", 1)
                        paramJson.put("phone", "")
                        paramJson.put("title", "")

                        // The packed file is renamed to upload_log.zip in its own folder, and that
                        // file is the one sent and later deleted.
                        val logFile = File(this.parent, "upload_log.zip")
                        this.renameTo(logFile)

                        // comma-separated serial numbers of all known devices
                        var sns = ""
                        // A comma goes before every serial except the first, so serials A1 and B2
                        // give A1,B2. An empty history leaves sns empty.
                        userHisDao.getAllHistory().takeIf { it.isNotEmpty() }?.forEach {
                            if (sns.isNotBlank()) {
                                sns += ","
                            }
                            sns += it.sn
                        }

                        // Both callbacks delete the zip and clear loadingState, so no file is left
                        // behind and loading ends whether the upload succeeds or fails.
                        APIManager.getInstance().feedbackUpload(it, logFile, paramJson.toString(), sns, {
                            this@RepairViewModel.logDebug("feedback log to server success.")
                            logFile.delete()
                            loadingState.postValue(false)
                        }, {
                            this@RepairViewModel.logInfo("feedback log to server failed. $it")
                            logFile.delete()
                            loadingState.postValue(false)
                        })
                    }
                }
            }
        }
    }
}
