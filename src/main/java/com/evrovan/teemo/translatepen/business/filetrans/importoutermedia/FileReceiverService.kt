package com.evrovan.teemo.translatepen.business.filetrans.importoutermedia

import android.app.Service
import android.arch.lifecycle.Observer
import android.content.Intent
import android.os.IBinder
import com.evrovan.teemo.translatepen.business.filetrans.dialogstate.DialogEvent
import com.evrovan.teemo.translatepen.business.filetrans.dialogstate.ImportCancelWithFailuresEvent
import com.evrovan.teemo.translatepen.business.filetrans.dialogstate.ImportFailEvent
import com.evrovan.teemo.translatepen.business.filetrans.dialogstate.ShowDialogEvent

/**
 * Started with each share handed to FileReceiverActivity; it keeps the app running as a started service while
 * FileReceiverManager imports, and stops once the batch is over (idle, failed or cancelled).
 */
class FileReceiverService : Service() {
    private val statusObserver = Observer<DialogEvent> {
        if ((it is ShowDialogEvent && it.value == 1) || it is ImportFailEvent || it is ImportCancelWithFailuresEvent) stopSelf()
    }

    override fun onCreate() {
        super.onCreate()
        FileReceiverManager.getInstance().status.observeForever(statusObserver)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int) = START_NOT_STICKY

    override fun onDestroy() {
        FileReceiverManager.getInstance().status.removeObserver(statusObserver)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
