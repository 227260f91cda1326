/*
 * Logging hook through which the monitor and manager route their messages.
 */
package com.evrovan.teemo.translatepen.pingback;

class PingbackLog {

    static void log(String text) {
    }

}
