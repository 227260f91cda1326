/*
 * Declares a recorder with start, stop and a method that receives a count and a buffer of 16-bit
 * samples.
 */
package com.evrovan.teemo.translatepen.manager.phonerecord;

public interface AudioRecorder {
    void start();

    void writeAudioData(int buffSize, short[] audioBuffer);

    void stop();
}
