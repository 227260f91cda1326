/*
 * Wraps a native automatic gain control instance behind an int status API: init creates a native
 * handle from an AgcConfig, doAgc processes each packet of PCM bytes into a caller-supplied
 * AgcResult, and release frees the handle. A config flag read at init decides whether every packet
 * goes through the plain native call or the one that also passes the gain last set by setGain.
 * Each packet carries a sequence number that advances only on success and restarts at 1 after
 * reset or release. Failures come back as negative codes, and native codes are only logged.
 */
package com.evrovan.speech.front.agc;

import android.util.Log;

public class Agc {
    /**
     * Initial gain and the value setGain falls back to; it lies outside the accepted range of -90
     * to 90.
     */
    public static final float AUTO_GAIN_CONSTANT = -100.0f;
    public static final float NON_AUTO_GAIN_MAX_VALUE = 90.0f;
    public static final float NON_AUTO_GAIN_MIN_VALUE = -90.0f;
    private static final String TAG = "Agc";
    private long mHandle;
    private float mGain = AUTO_GAIN_CONSTANT;
    /**
     * Sequence number sent with each packet; it starts at 1.
     */
    private int mPackId = 1;
    private boolean mEnableUseGain = false;

    private static native int nativeDoAgc(long handle, int packId, byte[] input, int inputLen, AgcResult agcResult);

    private static native int nativeDoGainAgc(long handle, int packId, byte[] input, int inputLen, float gain, AgcResult agcResult);

    private static native long nativeInitAgc(AgcConfig agcConfig);

    private static native int nativeReleaseAgc(long handle);

    private static native int nativeResetAgc(long handle);

    static {
        System.loadLibrary("sgfront_wrapper");
    }

    public Agc() {
        Log.d("Agc", "version:1.0.7-sgfront-v1.1.2");
    }

    public int init(AgcConfig agcConfig) {
        // A held handle blocks re-init, so release must run first.
        if (this.mHandle != 0) {
            return -20001;
        }
        if (agcConfig == null) {
            return -20007;
        }
        long nativeInitAgc = nativeInitAgc(agcConfig);
        this.mHandle = nativeInitAgc;
        if (nativeInitAgc == 0) {
            return -20002;
        }
        this.mEnableUseGain = agcConfig.enableUseGain;
        return 0;
    }

    public int reset() {
        if (this.mHandle == 0) {
            return -20003;
        }
        this.mPackId = 1;
        int nativeResetAgc = nativeResetAgc(this.mHandle);
        if (nativeResetAgc != 0) {
            Log.e("Agc", "reset fail, algorithm error code:" + nativeResetAgc);
            return -20004;
        }
        return nativeResetAgc;
    }

    public int setGain(float gain) {
        if (this.mHandle == 0) {
            return -20003;
        }
        if (!this.mEnableUseGain) {
            return -20009;
        }
        // A request of 95 or NaN stores -100, while -90 and 90 are kept as given.
        if (gain >= -90.0f && gain <= 90.0f) {
            this.mGain = gain;
        } else {
            this.mGain = AUTO_GAIN_CONSTANT;
        }
        return 0;
    }

    public int doAgc(byte[] data, int len, AgcResult agcResult) {
        if (data == null || data.length < len) {
            return -20010;
        }
        if (this.mEnableUseGain) {
            return internalDoGainAgc(data, len, agcResult);
        }
        return internalDoAgc(data, len, agcResult);
    }

    private int internalDoAgc(byte[] data, int len, AgcResult agcResult) {
        if (this.mHandle == 0) {
            return -20003;
        }
        if (agcResult == null) {
            return -20008;
        }
        int nativeDoAgc = nativeDoAgc(this.mHandle, this.mPackId, data, len, agcResult);
        if (nativeDoAgc != 0) {
            Log.e("Agc", "do agc fail, algorithm error code:" + nativeDoAgc);
            return -20005;
        }
        // Advanced only after success, so a failed packet's number is reused by the next call.
        this.mPackId++;
        return nativeDoAgc;
    }

    private int internalDoGainAgc(byte[] data, int len, AgcResult agcResult) {
        if (this.mHandle == 0) {
            return -20003;
        }
        if (agcResult == null) {
            return -20008;
        }
        int nativeDoGainAgc = nativeDoGainAgc(this.mHandle, this.mPackId, data, len, this.mGain, agcResult);
        if (nativeDoGainAgc != 0) {
            Log.e("Agc", "do agc with gain fail, algorithm error code:" + nativeDoGainAgc);
            return -20006;
        }
        this.mPackId++;
        return nativeDoGainAgc;
    }

    public int release() {
        if (this.mHandle == 0) {
            return 0;
        }
        nativeReleaseAgc(this.mHandle);
        // Zeroing the handle lets init run again and makes a second release return 0 without a
        // native call.
        this.mHandle = 0L;
        this.mPackId = 1;
        return 0;
    }
}
