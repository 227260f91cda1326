/*
 * Thin static wrappers over NativeUtils that pick a mode number for each use: 2 for TCP bytes and
 * HTTP strings, 1 for HTTP logs, 3 for favourites and 6 for passwords. Only modes 2 and 3 have a
 * matching decrypt wrapper in this class.
 */
package com.evrovan.teemo.translatepen.util;

import com.evrovan.upd.x1.utils.NativeUtils;

public class EncryptUtils {
    public static byte[] encryptTCP(byte[] data) {
        return NativeUtils.encryptByte(data, 2);
    }

    public static byte[] decryptTCP(byte[] data) {
        return NativeUtils.decryptByte(data, 2);
    }

    public static String encryptHttpLog(String data) {
        return NativeUtils.encrypt(data, 1);
    }

    public static String encrypHttp(String data) {
        return NativeUtils.encrypt(data, 2);
    }

    public static String decryptHttp(String data) {
        return NativeUtils.decrypt(data, 2);
    }

    public static String encrypFavor(String data) {
        return NativeUtils.encrypt(data, 3);
    }

    public static String decryptFavor(String data) {
        return NativeUtils.decrypt(data, 3);
    }

    public static String encryptPwd(String data) {
        return NativeUtils.encrypt(data, 6);
    }
}
