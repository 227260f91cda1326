package com.evrovan.teemo.log.archive;

/**
 * Writes fixed-width byte fields. Each writer fills exactly length bytes and returns the next
 * offset.
 */
public class HeaderFieldWriter {

    /** 将字符按字节写入 outbuf，不足 length 的部分补 0，返回 offset + length. */
    public static int writeString(StringBuffer output, byte[] outbuf,
            int offset, int length) {
        int i;

        for (i = 0; i < length && i < output.length(); ++i) {
            // Keeps only the low 8 bits of each char. Longer strings are cut at length with no
            // terminating 0.
            outbuf[offset + i] = (byte) output.charAt(i);
        }
        for (; i < length; ++i) {
            outbuf[offset + i] = 0;
        }

        return offset + length;
    }

    /** 写入右对齐的八进制数字，后接空格和 0，前面用空格填充，返回 offset + length. */
    public static int writeOctal(long value, byte[] outbuf, int offset,
            int length) {
        // Needs length of at least 2, or 3 for zero. Digits that don't fit are dropped from the
        // high end.
        int pos = offset + length - 1;
        int start_pos = offset;

        outbuf[pos--] = 0;
        outbuf[pos--] = (byte) ' ';

        if (value == 0) {
            outbuf[pos--] = (byte) '0';
        } else {
            for (/* empty */; pos >= start_pos && value > 0; value = value >> 3) {
                // Example: value 8 with length 6 gives "  10 " followed by 0.
                outbuf[pos--] = (byte) ((byte) '0' + (byte) (value & 7));
            }
        }

        for (/* empty */; pos >= start_pos; --pos) {
            outbuf[pos] = (byte) ' ';
        }

        return offset + length;
    }

    /********************************************** 
     * Writes an octal value into a temporary buffer of length + 1 bytes and
     * copies only the first length bytes, so the trailing null is dropped.
     * 
     * @param value current value to be written
     * @param outbuf destination buffer
     * @param offset starting offset in buffer
     * @param length size of the buffer field to write
     * @return updated offset, i.e offset+length
     */
    public static int writeOctalTruncated(long value, byte[] outbuf, int offset, int length) {

        // Example: value 8 with length 4 gives " 10 ".
        byte[] buf = new byte[length + 1];
        writeOctal(value, buf, 0, length + 1);

        System.arraycopy(buf, 0, outbuf, offset, length);

        return offset + length;
    }

    /** 同 writeOctal，但字段末尾两字节改为 0 和空格，返回 offset + length. */
    public static int writeOctalSpaced(long value, byte[] outbuf, int offset,
            int length) {

        writeOctal(value, outbuf, offset, length);

        // Example: value 8 with length 6 gives "  10", then 0, then a space.
        int pos = offset + length;

        outbuf[--pos] = (byte) ' ';
        outbuf[--pos] = (byte) 0;

        return offset + length;
    }

    public static long computeChecksum(byte[] buffer) {
        int offset = 0;
        long checksum = 0;
        for (int i = offset; i < buffer.length; ++i) {
            // Masking makes each byte count as 0 to 255, so byte -1 adds 255. Whatever sits in the
            // checksum field is included.
            checksum = checksum + (buffer[i] & 0xff);
        }
        return checksum;
    }
}
