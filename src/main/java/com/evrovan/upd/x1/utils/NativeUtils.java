package com.evrovan.upd.x1.utils;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

public class NativeUtils {


    /**
     * Header values are passed to native code as UTF-8 bytes. A null value throws
     * NullPointerException here.
     */
    public static String process(String param, Map<String, String> headers, int env) {
        Map<String, byte[]> map = new HashMap<>();
        for (String key : headers.keySet()) {
            map.put(key, headers.get(key).getBytes(Charset.forName("utf-8")));
        }
        return e(param, map, env);
    }

    static {
        try {
            // A load failure is only logged; any later call to e() then throws
            // UnsatisfiedLinkError.
            System.loadLibrary("teemoutil");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    public static native String e(String param, Map<String, byte[]> headers, int env);

}
