package com.evrovan.crc;

/** CRC-16 (CCITT polynomial 0x1021, start 0xFFFF) of the first len bytes, as the 2-byte check of pen packets. */
public class CRC16Util {
    public static int calcCRC(byte[] data, int len) { return update(data, len, 0xFFFF); }

    /** Continues a CRC over the first len bytes of data, from the value crc (0xFFFF to start). */
    public static int update(byte[] data, int len, int crc) {
        for (int i = 0; i < len && i < data.length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int b = 0; b < 8; b++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
        }
        return crc & 0xFFFF;
    }
}
