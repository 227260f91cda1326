/*
 * Process-wide singleton that wraps a native module loaded from "snr-lib" through one opaque
 * handle. init frees any earlier handle, then creates and resets a new one. process sends PCM
 * samples to the native side, and reset and release act on the current handle. All handle-using
 * methods are synchronized on the instance, so calls never overlap; a handle of 0 means no module.
 */
package com.evrovan.snr;

import com.evrovan.speech.longasr.util.LogUtil;

public class SnrUtils {

    private volatile static SnrUtils instance;
    private long handle = 0;
    private SnrUtils(){
    }

    /**
     * Double-checked locking; the volatile field makes sure other threads see a fully built
     * instance.
     */
    public static SnrUtils getInstance() {
        if (instance == null) {
            synchronized (SnrUtils.class) {
                if (instance == null) {
                    instance = new SnrUtils();
                }
            }
        }
        return instance;
    }

    public native long create_snr_module(String path);

    public native void reset_snr_module(long handle);

    public native void free_snr_module(long handle);

    public native int  do_snr_process(long handle,short[] s_pcm,int num, float[] pfSnr,int mode);

    public synchronized long init(String path){
        LogUtil.log("SnrUtils","path is " + path);
        // Frees any module still held, so calling init again does not leave the old native handle
        // allocated.
        release();
        handle = create_snr_module(path);
        reset_snr_module(handle);
        return handle;
    }

    public synchronized void reset(){
        if (handle != 0) {
            reset_snr_module(handle);
        }
    }

    public synchronized void release(){
        if (handle != 0) {
            try {
                reset_snr_module(handle);
                free_snr_module(handle);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even if the native calls threw, so later calls see no module instead of
            // reusing a freed handle.
            handle = 0;
        }
    }

    /**
     * Returns -1 with no module, 0 for null or empty input or a negative native return code,
     * otherwise the single value the native call wrote into snrout.
     */
    public synchronized float process(short[] pcm, int mode){
        if (handle == 0) {
            return -1;
        }
        if (pcm == null||pcm.length==0) {
            return 0;
        }
        float[] snrout = new float[1];
        float ret = do_snr_process(handle, pcm, pcm.length, snrout, mode);
        LogUtil.loge("snr","ret:"+ret);
        if(ret<0){
            return 0;
        }
        return snrout[0];
    }

    static {
        System.loadLibrary("snr-lib");
    }
}
