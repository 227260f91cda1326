/*
 * Event that makes the activity show the receiver dialog; value is not read there.
 */
package com.evrovan.teemo.translatepen.business.filetrans.dialogstate

class ShowDialogEvent(val value: Int) : DialogEvent(EVENT_ID_SHOW_DIALOG) {

    companion object
}
