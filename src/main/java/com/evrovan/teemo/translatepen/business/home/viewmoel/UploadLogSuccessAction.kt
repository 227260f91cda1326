/*
 * When invoked, it writes a debug line through the view model and then deletes the logzip file.
 */
package com.evrovan.teemo.translatepen.business.home.viewmoel

import com.evrovan.teemo.k.util.d
import java.io.File

class UploadLogSuccessAction(
        private val logzip: File,
        private val viewModel: HomeViewModel,
        private val level: Int
) : () -> Unit {
    override fun invoke() {
        viewModel.d("upload log to server success.")
        logzip.delete()

    }
}
