/*
 * Declares the callbacks an audio source invokes with its format, its sample buffers, and on
 * start, stop or error.
 */
package com.evrovan.teemo.translatepen.manager.audiosource;

public interface AudioSourceCallback {

    void onNew(int sampleRate, int channelCount, int channelConfig);

    void onBuffer(short[] shorts, int numShorts, boolean noise);

    void onStart(int sampleRate, int channelCount);

    void onStop();

    void onError();

}
