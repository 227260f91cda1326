/*
 * Callback contract for starting a meeting from its conference id.
 */
package com.evrovan.teemo.translatepen.business.simultaneous

interface StartMeetListner {

    fun startMeet(conferId: String)

}
