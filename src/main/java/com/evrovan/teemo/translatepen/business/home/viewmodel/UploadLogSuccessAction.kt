/*
 * Upload success callback: logs a debug message tagged with the HomeViewModel, then deletes the
 * uploaded log file.
 */
package com.evrovan.teemo.translatepen.business.home.viewmodel

import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.App
import java.io.File

internal class UploadLogSuccessAction(private val file: File, private val model: HomeViewModel, private val app: App, private val count:Int) : ()->Unit {
    override fun invoke() {
        logDebug(model,"upload log to server success.")
        file.delete()
    }
}
