/*
 * Feeds raw audio bytes to a native Ogg Opus encoder, which hands encoded pages back through the
 * IOggOpusEncoder listener passed at create. The listener must be set before create, and create
 * then applies fixed encoder settings. write and drain do nothing until a handle exists, and
 * destroy frees the handle and zeroes it.
 */
package com.evrovan.speech.oggopus;

import com.evrovan.speech.longasr.util.LogUtil;

public class OggOpusEncoder {

    private IOggOpusEncoder listener;
    private long nativeHandle = 0;

    static {
        System.loadLibrary("opus_enc");
    }

    public void setListener(IOggOpusEncoder listener) {
        this.listener = listener;
    }

    public void drain() {
        if (nativeHandle != 0) {
            nativeDrain(nativeHandle);
        }
    }

    public void create(int sampleRate, int channels) {
        // Without a listener, no native encoder is made, so later writes return 0 and nothing is
        // emitted.
        if (listener == null) {
            return;
        }
        nativeHandle = nativeCreate(sampleRate, channels, listener);
        if(nativeHandle != 0) {
            // The settings reach the new handle before any write, and their return codes are
            // logged together below.
            int ret0 = OggOpusEncoder.nativeSetVbr(nativeHandle, true);
            int ret1 = nativeSetBitrate(nativeHandle, 48);
            int ret2 = OggOpusEncoder.nativeSetComplexity(nativeHandle, 2);
            int ret3 = OggOpusEncoder.nativeFrameSize(nativeHandle, 4);
            OggOpusEncoder.nativeSetDecisionDelay(nativeHandle, 3000);
            OggOpusEncoder.nativeSetMaxOggDelay(nativeHandle, 1200);
            LogUtil.loge("ogg", "ret0:" + ret0 + "  ret1:" + ret1 + "  ret2:" + ret2 + "  ret3:" + ret3);
        }else {
            LogUtil.log("OggOpusEncoder","OggOpusEncoder create failed");
        }
    }

    public int write(byte [] buffer) {
        int ret = 0;

        // Returns 0 when no encoder exists; otherwise the native result passes through unchanged.
        if (nativeHandle != 0) {
            ret = nativeWrite(nativeHandle, buffer);
        }

        return ret;
    }

    public void destroy() {
        if (nativeHandle != 0) {
            // Zeroing the handle makes a repeated destroy, and any later write or drain, a no-op.
            nativeDestroy(nativeHandle);
            nativeHandle = 0;
        }
    }

    private static native long nativeCreate(int sampleRate, int channels, IOggOpusEncoder listener);

    private static native int nativeWrite(long addr, byte [] buffer);

    private static native void nativeDrain(long addr);

    private static native void nativeDestroy(long addr);

    private static native int nativeSetVbr(long addr, boolean vbr);

    private static native int nativeSetBitrate(long addr, int bitrate);

    private static native int nativeSetComplexity(long addr, int complexity);

    private static native int nativeFrameSize(long addr, int framesize);

    private static native void nativeSetDecisionDelay(long addr, int delay);

    private static native void nativeSetMaxOggDelay(long addr, int delay);

}
