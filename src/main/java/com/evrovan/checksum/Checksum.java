package com.evrovan.checksum;

import com.evrovan.crc.CRC16Util;

/** The 16-bit check of OTA packets over the first len bytes; the same CRC the older code takes from CRC16Util. */
public class Checksum {
    public static int compute(byte[] data, int len) { return CRC16Util.calcCRC(data, len); }
    public static int calculate(byte[] data, int len) { return CRC16Util.calcCRC(data, len); }
    public static int update(byte[] data, int len, int crc) { return CRC16Util.update(data, len, crc); }
}
