/*
 * Static JNI bindings to the native sgfront library, which is loaded once when the class
 * initializes. A load failure is logged and swallowed, so the class still loads, but calling its
 * native methods afterwards throws UnsatisfiedLinkError.
 */
package com.evrovan.voice;

import com.evrovan.speech.longasr.util.LogUtil;

public class SogouFront {
    static {
        try {
            System.loadLibrary("sgfront");
            LogUtil.log("Sgfront lib version is:" + getVersion());
        } catch (Exception | UnsatisfiedLinkError e) {
            LogUtil.loge("Failed to load sgfront lib.");
            e.printStackTrace();
        }
    }

    public native static int init(String cfgPath);

    public native static void printConfig();

    /**
     * Unlike the other bindings, this one is an instance method and needs a SogouFront object.
     */
    public native int setConfig(String key, String value);

    public native static int write(short[] data, int npoint, int sampleRate);

    public native static int read(short[] data, int npoint);

    public native static int read4Asr(short[] data, int npoint);

    public native static int read4Kws(short[] data, int npoint);

    public native static float informWakeup(int waked, int read_pos);

    public native static int start();

    public native static int exit();

    public native static int stop();

    public native static int getStatus();

    public native static void setFixAngle(float angle);

    public native static float getAngle();

    public native static String getVersion();
}
