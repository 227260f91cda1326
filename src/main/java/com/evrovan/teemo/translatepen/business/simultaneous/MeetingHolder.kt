/*
 * Lazily creates one shared MeetingHolder on first access, which keeps the current conference
 * short id for other code to read.
 */
package com.evrovan.teemo.translatepen.business.simultaneous

class MeetingHolder {
    var conferenceId: String = ""

    companion object {
        private var holder: MeetingHolder? = null
            get() {
                if (field == null) {
                    field = MeetingHolder()
                }
                return field
            }

        fun getInstance(): MeetingHolder {
            return holder!!
        }
    }
}
