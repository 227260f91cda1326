/*
 * Turns a string into its MD5 digest as a 32-character lower-case hex string.
 */
package com.evrovan.passportsdk.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class MD5 {
    /** Lower-case hex MD5 of the UTF-8 bytes of s. */
    public static String hexdigest(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            // The mask b & 0xff turns the signed byte into 0..255, so %02x gives two digits; for
            // example -1 becomes "ff" and 10 becomes "0a".
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            // Checked exceptions are rethrown unchecked, so callers need no try block.
            throw new RuntimeException(e);
        }
    }
}
