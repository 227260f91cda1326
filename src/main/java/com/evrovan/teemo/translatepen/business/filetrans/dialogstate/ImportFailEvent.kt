/*
 * Import failure event; dialogType chooses between the fail dialog and the cancel toast, which use
 * failedList and totalCount.
 */
package com.evrovan.teemo.translatepen.business.filetrans.dialogstate

class ImportFailEvent(val dialogType: Int, val failedList: List<String>?, val totalCount: Int) : DialogEvent(
    EVENT_ID_IMPORT_FAIL_DIALOG) {

    companion object {
        const val DIALOG_TYPE_FAIL = 1
        const val DIALOG_TYPE_CANCEL = 2
    }
}
