/*
 * When invoked with a code, it logs an error line through the view model and then deletes the
 * logzip file.
 */
package com.evrovan.teemo.translatepen.business.home.viewmoel

import com.evrovan.teemo.k.util.e
import java.io.File

class UploadLogFailureAction(
        private val logzip: File,
        private val viewModel: HomeViewModel,
        private val level: Int
) : (String) -> Unit {
    override fun invoke(code: String) {
        viewModel.e("upload log to server failed.")
        logzip.delete()

    }
}
