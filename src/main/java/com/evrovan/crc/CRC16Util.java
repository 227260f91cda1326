package com.evrovan.crc;

/** CRC-16 (CCITT polynomial 0x1021, start 0xFFFF) of the first len bytes, as the 2-byte check of pen packets. */
public class CRC16Util {
    public static int calcCRC(byte[] data, int len) {
        int crc = 0xFFFF;
        for (int i = 0; i < len && i < data.length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int b = 0; b < 8; b++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
        }
        return crc & 0xFFFF;
    }
}
