/*
 * Reads an RSA public key from a binary blob into a Java PublicKey. The fields are read in this
 * order: a type byte of 6, a version byte of 2 and a zero reserved short, then a four-byte
 * algorithm id, the ASCII text RSA1, the modulus bit length, the public exponent and finally the
 * modulus. The multi-byte numbers are little-endian. Any mismatch, short read or exception gives
 * null instead of throwing.
 */
package com.evrovan.teemo.translatepen.util.crypto;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.RSAPublicKeySpec;

public class PublicKeyParser {

    /**
     * Static, so it holds the bit length from the most recent parse across all callers.
     */
    private static int keySize;

    public static PublicKey parsePublicKey(byte[] key) {

        DataInputStream dis = null;
        try {

            ByteArrayInputStream keyStream = new ByteArrayInputStream(key);
            dis = new DataInputStream(keyStream);

            // check type, version and reserved
            if (dis.readByte() != 6 || dis.readByte() != 2 || dis.readShort() != 0)
                return null;

            // algorithm id
            int keyType = 0;
            // Assembles a little-endian 32-bit value one byte at a time; for example, the bytes 00
            // A4 00 00 give 0xA400.
            for (int i = 0; i < 4; ++i)
                keyType += dis.readUnsignedByte() * (int)Math.pow(256, i);

            if ((keyType != 0xA400) && (keyType != 0x2400))
                return null;

            // key magic
            StringBuffer keyIdBuf = new StringBuffer(4);
            for (int i = 1; i <= 4; ++i)
                keyIdBuf.append((char)dis.readByte());

            if (!keyIdBuf.toString().equals("RSA1"))
                return null; // not standard key id

            // modulus length in bits
            int bitKLen = 0;
            for (int i = 0; i < 4; ++i)
                bitKLen += dis.readUnsignedByte() * (int)Math.pow(256, i);

            // public exponent
            int pubExpLen = 0;
            // This four-byte value is later passed as the public exponent itself; for example, the
            // bytes 01 00 01 00 give 65537.
            for (int i = 0; i < 4; ++i)
                pubExpLen += dis.readUnsignedByte() * (int)Math.pow(256, i);

            keySize = bitKLen;
            

            // A 2048-bit modulus reads 256 bytes; a bit length that is not a multiple of 8 drops
            // the remainder.
            byte modByte[] = new byte[bitKLen / 8];

            // read modulus
            if (dis.read(modByte) != bitKLen / 8)
                return null;

            // The blob stores the modulus least significant byte first, so the bytes are flipped
            // before the BigInteger conversion.
            reverseInPlace(modByte);

            // expects big-endian unsigned!!!
            BigInteger mod = new BigInteger(1, modByte);

            RSAPublicKeySpec spec = new RSAPublicKeySpec(mod, BigInteger.valueOf(pubExpLen));
            KeyFactory factory = KeyFactory.getInstance("RSA");
            return factory.generatePublic(spec);
        } catch (Exception e) {
        } finally {
            // close runs on every exit path, and its failures are ignored, including the case
            // where the stream was never created.
            try {
                dis.close();
            } catch (Exception e) {
            }
        }

        return null;
    }

    /**
     * Swaps mirrored pairs until the indices meet, so {1,2,3,4} becomes {4,3,2,1}; an odd length
     * leaves the middle byte in place.
     */
    private static void reverseInPlace(byte[] b) {
        int left = 0;
        int n = b.length;

        while (true) {
            int right = n - left - 1;
            if (right <= left)
                break;

            byte temp = b[left];
            b[left] = b[right];
            b[right] = temp;

            left++;
        }
    }
}
