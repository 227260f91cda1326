package com.evrovan.speech.longasr.vad;

/**
 * Per-segment state of VadProcessor; lengths and positions are in samples.
 */
public class VadState {
    public boolean hasVoice;       // the last detect call found voice
    public boolean voiceBegin;     // voice appeared on this call
    public boolean voiceStarted;   // voice seen since the last reset
    public boolean segmentEnd;     // the end judge closed the segment
    public boolean startTimeout;   // no voice within the start wait
    public long silenceDuration;   // trailing silence of the segment
    public long waitSamples;       // samples consumed before voice
    public long voiceLength;       // samples written to the output, pre-roll included
    public int overlapLength;      // pre-roll samples put before the voice
    public long voiceStartPos;     // stream offset of the segment's first output sample
    public int frameCount;         // detect calls; 1 makes the detector warm up

    /**
     * Starts a new segment. continued (the previous one was cut at the lookahead limit, inside
     * voice) keeps the detector's running statistics by not restarting its warm-up.
     */
    public void reset(boolean continued) {
        hasVoice = voiceBegin = voiceStarted = segmentEnd = startTimeout = false;
        silenceDuration = waitSamples = voiceLength = voiceStartPos = 0;
        overlapLength = 0;
        if (!continued) frameCount = 0;
    }
}
