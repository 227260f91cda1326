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

    /** url's query with params and their signature ("sig=") added, for backend env. */
    public static String signUrl(String url, Map<String, String> params, int env) {
        return process(url, params, env);
    }

    /** Encrypts or decrypts data with the key of type (1 log, 2 TCP/HTTP, 3 favourites, 6 password). */
    public static native String encrypt(String data, int type);

    public static native String decrypt(String data, int type);

    public static native byte[] encryptByte(byte[] data, int type);

    public static native byte[] decryptByte(byte[] data, int type);

}
