package com.evrovan.teemo.translatepen.manager.phonerecord;

/** One non-speech sound found by the recogniser (applause, laughter...): begin and end in samples at 16 kHz, and its type. */
public class SoundDetectEntry {
    public final long begin;
    public final long end;
    public final String soundType;

    public SoundDetectEntry(long begin, long end, String soundType) {
        this.begin = begin;
        this.end = end;
        this.soundType = soundType;
    }

    public long getBegin() { return begin; }

    public long getEnd() { return end; }

    public String getSoundType() { return soundType; }

    @Override
    public String toString() {
        return "SoundDetectEntry{" + begin + "-" + end + ", " + soundType + "}";
    }
}
