/*
 * Streams a file in 1024-byte blocks through Checksum.update and returns the last result. Each
 * block's result is fed back in as the accumulator for the next block, starting from 0xffff.
 */
package com.evrovan.teemo.translatepen.util;

import com.evrovan.checksum.Checksum;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileChecksum {
    public static int computeChecksum(String filePath) {
        File file = new File(filePath);
        // Stays 0 for an empty file, since the loop never runs and the 0xffff seed is never
        // returned.
        int crc = 0;
        try {
            FileInputStream inputStream = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            int length;
            int crcAccum = 0xffff;
            while ((length = inputStream.read(buffer)) != -1) {
                crc = Checksum.update(buffer, length, crcAccum);
                crcAccum = crc;
            }
            inputStream.close();
        } catch (FileNotFoundException e) {
            // Both failures are rethrown unchecked, with the file path in the message.
            throw new RuntimeException("File not found: " + filePath, e);
        } catch (IOException e) {
            throw new RuntimeException("Failed to read file: " + filePath, e);
        }
        return crc;
    }
}
