/*
 * Converts between little-endian byte arrays and 16-bit values, in both directions.
 */
package com.evrovan.teemo.translatepen.util;

public class ShortByteConverter {
    public static short[] shortsFromBytes(byte[] bytes) {
        // An odd trailing byte is dropped. {0x34, 0x12} becomes 0x1234; the low byte is masked so
        // its sign does not spread.
        short[] shorts = new short[bytes.length >> 1];
        for (int i=0; i<shorts.length; ++i) {
            shorts[i] = (short)(((bytes[2*i+1] << 8) | (bytes[2*i] & 0xff)));
        }
        return shorts;
    }

    public static byte[] bytesFromShorts(short[] shorts) {
        byte[] bytes = new byte[shorts.length << 1];
        for (int i=0; i<shorts.length; ++i) {
            bytes[(i<<1)]   = (byte)shorts[i];
            bytes[(i<<1)+1] = (byte)(shorts[i]>>8);
        }
        return bytes;
    }
}
