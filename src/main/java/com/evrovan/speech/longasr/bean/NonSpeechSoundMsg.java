/*
 * Public-field holder for one non-speech sound: begin and end in 16 kHz samples, plus a type
 * string.
 */
package com.evrovan.speech.longasr.bean;

public class NonSpeechSoundMsg {

    public long nonSpeechSoundInfo_Begin, nonSpeechSoundInfo_End;//单位：采样点（16kHz）
    public String SoundType;


    @Override
    public String toString() {
        // Prints positions in seconds by dividing by 16000, e.g. 32000 samples shows as 2.0.
        return "NonSpeechSoundMsg{" +
                "nonSpeechSoundInfo_Begin=" + nonSpeechSoundInfo_Begin*1.0 / 16000 +
                ", nonSpeechSoundInfo_End=" + nonSpeechSoundInfo_End*1.0 / 16000 +
                ", SoundType='" + SoundType + '\'' +
                '}';
    }
}
