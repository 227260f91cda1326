/*
 * Instance-based JNI bindings to the same sgfront library, where each process call returns the
 * processed audio buffer. Here a load failure is not caught and makes class initialization fail.
 */
package com.evrovan.voice;

public class SogouFrontSimple {
    static {
        System.loadLibrary("sgfront");
    }

    public native int init(String cfgPath);

    public native void printConfig();

    public native int setConfig(String key, String value);

    public native short[] process(short[] pData, int npoint, int sampleRate);

    public native byte[] processByte(byte[] pData, int npoint, int sampleRate);

    public native int exit();

    public native void setFixAngle(float angle);

    public native float getAngle();

    public native String getVersion();
}
