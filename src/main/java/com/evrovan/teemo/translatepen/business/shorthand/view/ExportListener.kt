package com.evrovan.teemo.translatepen.business.shorthand.view

/**
 * 功能描述: Export view list
 */
interface ExportListener {
    /**
     * Receives the ExportType picked in the export view.
     */
    fun onExport(type: ExportType)
}
