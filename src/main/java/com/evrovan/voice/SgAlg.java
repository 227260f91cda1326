package com.evrovan.voice;

/**
 * One algorithm of the front-end library chosen by name ("agc", "afefd"): init with a config
 * folder and file ("" for built-in settings), process 16-bit frames, exit.
 */
public class SgAlg {
    static {
        System.loadLibrary("sgfront");
    }

    private final String name;
    private long handle;

    public SgAlg(String name) {
        this.name = name;
    }

    /** 0 on success. */
    public synchronized int init(String configDir, String configFile) {
        if (handle == 0) handle = create(name, configDir, configFile);
        return handle != 0 ? 0 : -1;
    }

    /** The processed samples, or null before init or on error. */
    public synchronized short[] process(short[] data, int length) {
        return handle == 0 ? null : process(handle, data, length);
    }

    public synchronized int exit() {
        if (handle != 0) destroy(handle);
        handle = 0;
        return 0;
    }

    private static native long create(String name, String configDir, String configFile);

    private static native short[] process(long handle, short[] data, int length);

    private static native void destroy(long handle);
}
