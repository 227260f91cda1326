/*
 * Static native bindings that load a model, translate text into a caller's byte buffer, and
 * release.
 */
package com.evrovan.speech.trans;

public class Engine {

    public native static int init(String modelPath);

    public native static int release(String Param);

    public native static int process(byte[] dst, String src, String from, String to, String dir);

}
