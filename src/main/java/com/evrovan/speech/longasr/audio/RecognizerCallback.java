package com.evrovan.speech.longasr.audio;

/**
 * Listener of an AudioSource: begin, each packet (its number, sample offset and flag, 1 = last
 * before a pause or stop), and the end with its code (0 ok, negative error).
 */
public interface RecognizerCallback {
    void onBegin(AudioControl source);

    void onNewData(AudioControl source, Object data, long packetIndex, long sampleOffset, int flag);

    void onEnd(AudioControl source, int code, Exception e, long totalSamples);
}
