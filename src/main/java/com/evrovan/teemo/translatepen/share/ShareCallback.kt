/*
 * Callback contract for a share flow: share way and export type chosen, share started, file ready
 * with a completion continuation, share cancelled.
 */
package com.evrovan.teemo.translatepen.share

import com.evrovan.teemo.translatepen.business.shorthand.view.ExportType
import java.io.File

interface ShareCallback {
    fun onShareWaySelected(shareWay: ShareUtil.ShareWay)
    fun onExportTypeSelected(exportType: ExportType)
    fun onShareStart()
    fun onFileReady(file: File?, onShared: () -> Unit)
    fun onShareCancel()
}
