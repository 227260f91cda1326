/*
 * Static byte-array helpers for Base64 text, RSA encryption with a public key parsed from a binary
 * blob, AES-CBC with PKCS5 padding, and raw deflate and inflate with no zlib header. The cipher
 * helpers catch every exception, print it and return null, so callers detect failure only by
 * checking for null. deflate and inflate also use null for failed or empty output. Both size a
 * buffer up front and then cut it down to the bytes actually produced with copyRange.
 */
package com.evrovan.teemo.translatepen.util.crypto;

import android.util.Base64;

import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtils {

    private static final byte[] EMPTY_BYTES = {};

    public static String base64Encode(byte[] data) {
        // NO_WRAP keeps the output on one line, so the text can be joined into form data with no
        // embedded newlines.
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    private static PublicKey loadPublicKey(byte[] key) {

        return PublicKeyParser.parsePublicKey(key);
    }

    public static byte[] rsaEncrypt(byte[] data, byte[] key) {
        try {
            PublicKey pubKey = loadPublicKey(key);
            // PKCS#1 v1.5 padding limits the plaintext to the modulus size in bytes minus 11, for
            // example 245 bytes with a 2048-bit key; a longer input fails in doFinal and the
            // method returns null.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, pubKey);
            byte[] cipherData = cipher.doFinal(data);
            return cipherData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    public static void fillRandom(byte[] buffer) {

        if (buffer == null) {
            return;
        }
        // nextBytes overwrites the whole array in place, so the caller's own array becomes the
        // random value; a null buffer is silently ignored.
        new SecureRandom().nextBytes(buffer);
    }

    public static byte[] aesEncrypt(byte[] data, byte[] key, byte[] iv) {

        byte[] result = null;
        try {

            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            // The key length selects the AES variant (16, 24 or 32 bytes), and the IV must be 16
            // bytes; any other length makes init throw, which yields null.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");


            cipher.init(Cipher.ENCRYPT_MODE,
                    skeySpec, new IvParameterSpec(iv));

            result = cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static byte[] aesDecrypt(byte[] data, byte[] key, byte[] iv) {

        byte[] result = null;

        try {
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");


            cipher.init(Cipher.DECRYPT_MODE,
                    skeySpec, new IvParameterSpec(iv));


            // A wrong key or IV, or input that is not a whole number of blocks, surfaces here as
            // an exception, which is caught and returned as null.
            result = cipher.doFinal(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static byte[] deflate(byte[] data) {

        if (data == null) {
            return null;
        }

        // deflate is called only once, so the result is at most this many bytes: 1024 for inputs
        // under 100 bytes, otherwise three times the input length, for example 3000 for a
        // 1000-byte input.
        byte[] output = new byte[(data.length < 100) ? 1024 : (data.length * 3)];

        // Level 8 with nowrap set to true writes a raw deflate stream with no header or checksum,
        // which inflate reads back by also passing true.
        Deflater compresser = new Deflater(8, true);

        compresser.setInput(data);
        compresser.finish();


        int compressedDataLength = compresser.deflate(output);
        if (compressedDataLength <= 0) {
            return null;
        }

        // Trims the fixed-size buffer to the compressed length.
        output = copyRange(output, 0, compressedDataLength);


        compresser.end();
        return output;
    }

    ;

    public static byte[] inflate(byte[] data) {

        byte[] result = null;
        try {
            // This is the first buffer size: 1024 bytes for short input, otherwise 15 times the
            // input, for example 30000 bytes for 2000 compressed bytes.
            int inflateLength = (data.length < 100) ? 1024 : (data.length * 15);

            Inflater decompresser = new Inflater(true);
            decompresser.setInput(data);
            byte[] output = new byte[inflateLength];

            int resultLength = decompresser.inflate(output);
            // The stream is unfinished yet needs neither input nor a dictionary, so the buffer is
            // full: double it, for example from 1024 to 2048, and keep writing from resultLength.
            while (!decompresser.finished() && !decompresser.needsInput() && !decompresser.needsDictionary()) {
                output = Arrays.copyOf(output, output.length * 2);
                resultLength += decompresser.inflate(output, resultLength, output.length - resultLength);
            }
            decompresser.end();

            // Empty output is returned as null, not as an empty array.
            if (resultLength > 0)
                result = copyRange(output, 0, resultLength);
        } catch (DataFormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    ;

    public static byte[] copyRange(byte[] data, int begin, int end) {
        // A reversed range, a negative begin or null data gives null. An end past the array is
        // clamped, so copyRange on a 10-byte array from 4 to 20 returns the 6 bytes at indices 4
        // to 9.
        if (end < begin || begin < 0 || data == null) return null;


        int length = Math.min(end, data.length) - begin;
        byte[] result = new byte[length];

        for (int i = 0; i < result.length; i++) {
            result[i] = data[begin + i];
        }
        return result;
    }


}
