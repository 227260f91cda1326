/*
 * Cancel event carrying an int value; the companion constant is what the failures subclass passes.
 */
package com.evrovan.teemo.translatepen.business.filetrans.dialogstate

open class ImportCancelEvent(val value: Int) : DialogEvent(EVENT_ID_IMPORT_CANCEL_DIALOG) {

    companion object {
        const val DIALOG_TYPE_FAILED = 1
    }
}
