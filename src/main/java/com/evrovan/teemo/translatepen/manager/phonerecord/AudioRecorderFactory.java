/*
 * Builds an AudioRecorder from a context, a PhoneRecordReporter, a session id and several
 * recording options.
 */
package com.evrovan.teemo.translatepen.manager.phonerecord;

import android.content.Context;

public interface AudioRecorderFactory {
    AudioRecorder createRecorder(Context context, PhoneRecordReporter reporter, String sessionId, boolean isLoosen, int source, boolean support_grc, String encode_format);
}
