package com.evrovan.voice;

/**
 * The front end's "afefd" algorithm (the processing of the audio kept for playback and encoding).
 */
public class AfeFd extends SgAlg {
    public AfeFd() {
        super("afefd");
    }
}
