/*
 * Drives a native speech front end through a small state machine kept in Java. init moves from
 * UNINITIALIZED to STOPPED, start passes through STARTING to STARTED, stop goes through STOPPING
 * back to STOPPED, and release stops and returns to UNINITIALIZED. PCM is pushed in with write and
 * results are pulled with readAsr or readKws into a caller-supplied SgFrontResult, all only while
 * STARTED. Each native failure is logged and replaced by a front-specific error code, except
 * setAngle, which returns the native code unchanged.
 */
package com.evrovan.speech.front.sgfront;

import android.util.Log;

public class SgFront {
    private static final String TAG = "SgFront";
    /**
     * The handle is volatile while mState is a plain field; no method takes a lock, so a state
     * check and the change that follows it are separate steps.
     */
    private volatile long mHandle;
    private SgFrontState mState = SgFrontState.UNINITIALIZED;

    private static native long nativeInit(SgFrontConfig sgFrontConfig);

    private static native int nativeReadAsr(long handle, SgFrontResult sgFrontResult);

    private static native int nativeReadKws(long handle, SgFrontResult sgFrontResult);

    private static native int nativeRelease(long handle);

    private static native int nativeSetAngle(long handle, float angle);

    private static native int nativeStart(long handle);

    private static native int nativeStop(long handle);

    private static native int nativeWrite(long handle, byte[] data, int offset, int byteSize);

    static {
        System.loadLibrary("sgfront_wrapper");
    }

    public SgFront() {
        Log.d("SgFront", "version:1.0.7-sgfront-v1.1.2");
    }

    public int init(SgFrontConfig config) {
        if (config == null) {
            return SgFrontErrorCode.FRONT_CONFIG_IS_NULL;
        }
        // Either a live handle or a state other than UNINITIALIZED counts as initialized, so init
        // must follow release.
        if (this.mHandle != 0 || this.mState != SgFrontState.UNINITIALIZED) {
            return SgFrontErrorCode.FRONT_INITIALIZED;
        }
        long nativeInit = nativeInit(config);
        if (nativeInit == 0) {
            return SgFrontErrorCode.FRONT_INIT_FAIL;
        }
        this.mHandle = nativeInit;
        this.mState = SgFrontState.STOPPED;
        return 0;
    }

    public int setAngle(float angle) {
        if (this.mHandle == 0 || this.mState == SgFrontState.UNINITIALIZED) {
            return SgFrontErrorCode.FRONT_UNINITIALIZED;
        }
        // Allowed in any initialized state, including STOPPED.
        return nativeSetAngle(this.mHandle, angle);
    }

    public int start() {
        if (this.mHandle == 0 || this.mState == SgFrontState.UNINITIALIZED) {
            return SgFrontErrorCode.FRONT_UNINITIALIZED;
        }
        if (this.mState == SgFrontState.STOPPING) {
            return SgFrontErrorCode.FRONT_STOPPING;
        }
        if (this.mState == SgFrontState.STARTING) {
            return SgFrontErrorCode.FRONT_STARTING;
        }
        if (this.mState == SgFrontState.STARTED) {
            return SgFrontErrorCode.FRONT_STARTED;
        }
        // STARTING is set before the native call, so another start or stop seen during that call
        // gets FRONT_STARTING.
        this.mState = SgFrontState.STARTING;
        int nativeStart = nativeStart(this.mHandle);
        if (nativeStart != 0) {
            Log.e("SgFront", "start fail, algorithm error code:" + nativeStart);
            nativeStart = SgFrontErrorCode.FRONT_START_FAIL;
            // On failure the state falls back to STOPPED so start can be retried.
            this.mState = SgFrontState.STOPPED;
        } else {
            this.mState = SgFrontState.STARTED;
        }
        return nativeStart;
    }

    public int stop() {
        // Stopping an uninitialized front is a no-op returning 0, whereas start reports an error
        // in that case.
        if (this.mHandle == 0 || this.mState == SgFrontState.UNINITIALIZED) {
            return 0;
        }
        if (this.mState == SgFrontState.STOPPING) {
            return SgFrontErrorCode.FRONT_STOPPING;
        }
        if (this.mState == SgFrontState.STARTING) {
            return SgFrontErrorCode.FRONT_STARTING;
        }
        if (this.mState == SgFrontState.STOPPED) {
            return 0;
        }
        this.mState = SgFrontState.STOPPING;
        int nativeStop = nativeStop(this.mHandle);
        if (nativeStop != 0) {
            Log.e("SgFront", "stop fail, algorithm error code:" + nativeStop);
            // Even a failed native stop leaves the state at STOPPED, so the next start is allowed.
            this.mState = SgFrontState.STOPPED;
            return SgFrontErrorCode.FRONT_STOP_FAIL;
        }
        this.mState = SgFrontState.STOPPED;
        return nativeStop;
    }

    public int write(byte[] data, int offset, int byteSize) {
        if (this.mHandle == 0 || this.mState == SgFrontState.UNINITIALIZED) {
            return SgFrontErrorCode.FRONT_UNINITIALIZED;
        }
        // STOPPED, STARTING and STOPPING all map to FRONT_STOPPED here.
        if (this.mState != SgFrontState.STARTED) {
            return SgFrontErrorCode.FRONT_STOPPED;
        }
        int nativeWrite = nativeWrite(this.mHandle, data, offset, byteSize);
        if (nativeWrite != 0) {
            Log.e("SgFront", "write fail, algorithm error code:" + nativeWrite);
            return SgFrontErrorCode.FRONT_WRITE_FAIL;
        }
        return nativeWrite;
    }

    public int readAsr(SgFrontResult result) {
        if (this.mHandle == 0 || this.mState == SgFrontState.UNINITIALIZED) {
            return SgFrontErrorCode.FRONT_UNINITIALIZED;
        }
        if (this.mState != SgFrontState.STARTED) {
            return SgFrontErrorCode.FRONT_STOPPED;
        }
        if (result == null) {
            return SgFrontErrorCode.FRONT_RESULT_IS_NULL;
        }
        int nativeReadAsr = nativeReadAsr(this.mHandle, result);
        if (nativeReadAsr != 0) {
            Log.e("SgFront", "read asr fail, algorithm error code:" + nativeReadAsr);
            return SgFrontErrorCode.FRONT_READ_ASR_FAIL;
        }
        return nativeReadAsr;
    }

    public int readKws(SgFrontResult result) {
        if (this.mHandle == 0 || this.mState == SgFrontState.UNINITIALIZED) {
            return SgFrontErrorCode.FRONT_UNINITIALIZED;
        }
        if (this.mState != SgFrontState.STARTED) {
            return SgFrontErrorCode.FRONT_STOPPED;
        }
        if (result == null) {
            return SgFrontErrorCode.FRONT_RESULT_IS_NULL;
        }
        int nativeReadKws = nativeReadKws(this.mHandle, result);
        if (nativeReadKws != 0) {
            Log.e("SgFront", "read kws fail, algorithm error code:" + nativeReadKws);
            return SgFrontErrorCode.FRONT_READ_KWS_FAIL;
        }
        return nativeReadKws;
    }

    public int release() {
        if (this.mHandle == 0) {
            return 0;
        }
        // The return code of stop is ignored, so release frees the handle even when stop reported
        // STARTING or STOPPING.
        stop();
        nativeRelease(this.mHandle);
        this.mState = SgFrontState.UNINITIALIZED;
        this.mHandle = 0L;
        return 0;
    }

    public SgFrontState getState() {
        return this.mState;
    }
}
