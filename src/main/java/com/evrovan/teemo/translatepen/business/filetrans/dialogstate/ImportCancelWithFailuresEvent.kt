/*
 * Cancel event carrying the failed-list strings, with value fixed to DIALOG_TYPE_FAILED.
 */
package com.evrovan.teemo.translatepen.business.filetrans.dialogstate

class ImportCancelWithFailuresEvent(val failedList: List<String>) : ImportCancelEvent(DIALOG_TYPE_FAILED)
