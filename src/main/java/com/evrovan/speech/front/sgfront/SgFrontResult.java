package com.evrovan.speech.front.sgfront;

/**
 * Filled by a read of the front end: the 16-bit PCM (as bytes) of the ASR or KWS output.
 */
public class SgFrontResult {
    public byte[] outAudioData = new byte[0];
}
