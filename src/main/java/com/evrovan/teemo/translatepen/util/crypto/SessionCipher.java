/*
 * Holds one random AES-256 key and one 16-byte IV per instance, and uses them both to encrypt an
 * outgoing request and to decrypt its reply. A reply can therefore be read only by the instance
 * that built its request. Each outgoing part is deflated, AES-encrypted and Base64-encoded, and
 * then the key and IV are RSA-encrypted and appended. Replies go the other way: Base64 decoding,
 * AES decryption, dropping a four-byte prefix, then inflation.
 */
package com.evrovan.teemo.translatepen.util.crypto;

import android.util.Base64;

public class SessionCipher  {

    // RSA public key blob used to wrap the session key and IV
    private static final byte[] EMPTY_BYTES = {};

    /**
     * 32 bytes selects AES-256. The same 16-byte IV is reused for every part this instance
     * encrypts or decrypts.
     */
    private byte[] key = new byte[32];
    private byte[] iv = new byte[16];

    public SessionCipher() {
        CryptoUtils.fillRandom(key);
        CryptoUtils.fillRandom(iv);
    }

    public byte[] decrypt(byte[] data) {
        if (data == null) {
            return null;
        }

        // Android's Base64.decode throws IllegalArgumentException on malformed text, and this
        // method does not catch it.
        byte[] result = CryptoUtils.aesDecrypt(Base64.decode(data, Base64.NO_WRAP), key, iv);

        // A usable reply holds at least the four-byte prefix; anything shorter, or anything that
        // failed to decrypt, yields null.
        if (result == null || result.length < 4) {
            return null;
        }

        byte b0 = result[0];
        byte b1 = result[1];
        byte b2 = result[2];
        byte b3 = result[3];

        // the first four bytes are skipped, the rest is inflated
        result = CryptoUtils.inflate(CryptoUtils.copyRange(result, 4, result.length));

        return result;
    }

    public String buildSignedParams(String path, String query, byte[] data) {

        StringBuilder builder = new StringBuilder();

        if (path == null) {
            return null;
        }

        // op goes before every part; because it is empty, the parts are joined with nothing
        // between them.
        String op = "";

        // The parts go in this order: path, then the query and body when they are non-null, then
        // the key, then the IV. If any step fails, the whole build returns null.
        String pathBase64 = compressEncryptToBase64(path.getBytes());
        if (pathBase64 == null) {
            return null;
        }

        builder.append(op);
        builder.append(pathBase64);

        if (query != null) {
            String queryBase64 = compressEncryptToBase64(query.getBytes());
            if (queryBase64 == null) {
                return null;
            }

            builder.append(op);
            builder.append(queryBase64);
        }

        if (data != null) {
            String dataBase64 = compressEncryptToBase64(data);
            if (dataBase64 == null) {
                return null;
            }

            builder.append(op);
            builder.append(dataBase64);
        }

        // The key and IV are each RSA-encrypted on their own, so only the holder of the matching
        // private key can recover them and decrypt the AES parts.
        String keyBase64 = rsaEncryptToBase64(key);
        if (keyBase64 == null) {
            return null;
        }

        builder.append(op);
        builder.append(keyBase64);


        String ivBase64 = rsaEncryptToBase64(iv);

        if (ivBase64 == null) {
            return null;
        }

        builder.append(op);
        builder.append(ivBase64);

        return builder.toString();
    }

    private String compressEncryptToBase64(byte[] data) {


        if (data == null) {
            return null;
        }

        // Data is compressed before it is encrypted. A null from deflate, which includes
        // zero-length output, aborts the part.
        byte[] result = CryptoUtils.deflate(data);
        if (result == null) {
            return null;
        }

        result = CryptoUtils.aesEncrypt(result, key, iv);

        if (result == null) {
            return null;
        }

        return CryptoUtils.base64Encode(result);
    }

    /**
     * Encrypts one short value, the key or the IV, as a single RSA block and returns it as Base64,
     * or null on failure.
     */
    private String rsaEncryptToBase64(byte[] data) {

        if (data == null)
            return null;

        byte[] result = CryptoUtils.rsaEncrypt(data, EMPTY_BYTES);

        if (result == null) {
            return null;
        }

        return CryptoUtils.base64Encode(result);
    }
}
