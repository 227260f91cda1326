/*
 * Hashes text or bytes and renders the digest as lowercase hexadecimal, two characters per byte.
 */
package com.evrovan.pay.sdk.d;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class DigestUtils {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static String HEX_DIGITS = "0123456789abcdef";

    public static String sha1Hex(String src) {
        // Encodes as UTF-8 explicitly so the same text hashes the same whatever the platform
        // default charset.
        return sha1Hex(src.getBytes(UTF8));
    }

    public static String sha1Hex(byte[] src) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.reset();
            md.update(src);
            return toHex(md.digest());
        } catch (Exception e) {
            // Checked digest failures are rethrown unchecked, so callers need no try block.
            throw new RuntimeException(e);
        }
    }

    public static String digestHex(String s) {
        return digestHex(s.getBytes(UTF8));
    }

    public static String digestHex(byte[] s) {
        try {
            MessageDigest localMessageDigest = MessageDigest.getInstance("");
            byte[] dig = localMessageDigest.digest(s);
            return toHex(dig);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String toHex(byte[] digest) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < digest.length; i++) {
            // High nibble, then low nibble. The mask removes sign extension, so byte 0xAB (-85)
            // gives 'a' then 'b', and a 20-byte SHA-1 digest yields 40 characters.
            sb.append(HEX_DIGITS.charAt((digest[i] >>> 4) & 0x0F));
            sb.append(HEX_DIGITS.charAt(digest[i] & 0x0F));
        }
        return sb.toString().toLowerCase();
    }
}
