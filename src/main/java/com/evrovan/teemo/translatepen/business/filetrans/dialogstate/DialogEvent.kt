/*
 * Base for events posted on the file-receiver status; each subclass fixes eventId to one of these
 * constants, which toString prints.
 */
package com.evrovan.teemo.translatepen.business.filetrans.dialogstate

/**
 * The protected constructor means only subclasses create events.
 */
open class DialogEvent protected constructor(val eventId: Int) {

    companion object {
        const val EVENT_ID_SHOW_DIALOG = 1
        const val EVENT_ID_IMPORT_CANCEL_DIALOG = 2
        const val EVENT_ID_IMPORT_FAIL_DIALOG = 3
        const val EVENT_ID_VIEWPORT_CHANGE = 4
    }
    override fun toString(): String = "eventId:$eventId"
}
