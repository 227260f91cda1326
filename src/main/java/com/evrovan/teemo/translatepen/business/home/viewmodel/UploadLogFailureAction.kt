/*
 * Upload failure callback: logs an error tagged with the HomeViewModel, then deletes the log file
 * just as the success path does, whatever the error string.
 */
package com.evrovan.teemo.translatepen.business.home.viewmodel

import com.evrovan.teemo.log.util.logError
import com.evrovan.teemo.translatepen.App
import java.io.File

internal class UploadLogFailureAction(private val file: File, private val model: HomeViewModel, private val app: App, private val count:Int) : Function1<String, Unit> {
    override fun invoke(p1: String) {
        logError(model,"upload log to server failed.")
        file.delete()
    }
}
