/*
 * Forwards a tagged message to TmLog.log with fixed extra arguments.
 */
package com.evrovan.teemo.translatepen.manager.phonerecord;

import com.evrovan.teemo.log.bean.TmLog;

public class PhoneRecordLog {
    public static void log(String tag, String s) {
        TmLog.log(1, tag, s, null, 5);
    }
}
