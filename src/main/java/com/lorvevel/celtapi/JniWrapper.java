/*
 * Exposes native encode and decode calls backed by the celtlib library, which is loaded once when
 * this class is first initialized.
 */
package com.lorvevel.celtapi;

import android.util.Log;

public class JniWrapper {
    static {
        // A load failure is only logged, so any later native call would throw
        // UnsatisfiedLinkError.
        try {
            Log.d("JNI", "Trying to load celtlib!!");
            System.loadLibrary("celtlib");
        } catch (Exception | UnsatisfiedLinkError e) {
            Log.e("JNI", e.toString());
        }
    }
    public native int celtEncodeInit(int bytes_to_write);
    public native void celtEncodeUninit();
    public native int celtDecodeInit();
    public native void celtDecodeUninit();
    public native int celtDecodeProc(byte[] bs, short[] buf, int bits_size);
    public native int celtEncodeProc(short[] data, byte[] send_buf, int bytes_to_write);
}
