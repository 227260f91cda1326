/*
 * Builds the VAD pipeline: a VoiceActivityDetector with fixed spectral tuning, wrapped in a
 * VadProcessor whose buffer sizes come from the sample rate and the end-wait settings.
 * DynamicVoiceEndWaitPolicy is a SpeechStartJudge that needs less trailing silence to close a
 * sentence as the sentence nears its maximum length.
 */
package com.evrovan.speech.longasr.vad;

import android.os.Build;
import android.text.TextUtils;

import com.evrovan.speech.longasr.util.LogUtil;

import java.util.Locale;

public class VadFactory {

    public static VadEngine createVad(int sampleRate, int wavLengthPad,
                                      long samplePerFrame,
                                      long bufferLengthPad,
                                      VadProcessor.SpeechStartJudge
                                          sentenceBuilder,
                                      long endWaitPeriod,
                                      int endWaitSamples,
                                      boolean useMipcntalPads) {

        // Nexus 4 上使用较低的人声能量阈值
        double thresholdForHuman = TextUtils.equals(Build.MODEL, "Nexus 4") ? 55.0 : 58.0;

        // 帧长 25ms, 帧移 10ms
        int frameSize = sampleRate / 40;
        // At 16000 Hz, frames are 400 samples long and start 160 samples apart.
        int frameShift = sampleRate / 100;
        // In order: noise smoothing 0.75, minimum rise 0.995, fall 0.96, SNR decay 0.98, band
        // thresholds 2.3, 2.5, 3.1 and 4.0, a 512-point FFT, smoothing half-width 8, 20 warm-up
        // frames and the dB floor chosen above.
        VoiceActivityDetector detector = new VoiceActivityDetector(sampleRate, frameSize,
            frameShift, 0.75D, 0.995D, 0.96D,
                0.98D, 2.3D, 2.5D, 3.1D, 4.0D, 512, 8, 20, thresholdForHuman);

        // Zero or negative settings fall back to 59000 and 20480.
        endWaitPeriod = endWaitPeriod <= 0 ? 59000: endWaitPeriod;

        endWaitSamples = endWaitSamples <= 0 ? 20480: endWaitSamples;
        // With the defaults at 16000 Hz: 20480 + 400 + 160*20 = 24080.
        int windowBufferLength = endWaitSamples + frameSize + frameShift * 20;
        // 20480*2 + max(400, 20480) = 61440; VadProcessor gets wavLengthPad plus both lengths as
        // its total.
        int decodedBufferLength = endWaitSamples * 2 + Math.max(frameSize, endWaitSamples);

        VadEngine vad = new VadProcessor(detector, sampleRate,
                endWaitPeriod,
                wavLengthPad + windowBufferLength + decodedBufferLength, wavLengthPad, decodedBufferLength,
                windowBufferLength, bufferLengthPad, sentenceBuilder, samplePerFrame, useMipcntalPads);

        return vad;
    }
    public static class DynamicVoiceEndWaitPolicy implements VadProcessor.SpeechStartJudge {

        private final long minEndWaitSamples;
        private final long maxEndWaitSamples;
        private final long maxSentenceSamples;

        public DynamicVoiceEndWaitPolicy(long maxEndWaitMillis, long minEndWaitMillis,
                                         int sampleRate, long maxSentenceMillis) {

            // Millisecond settings become sample counts; createDefault yields 32000, 4800 and
            // 944000 samples.
            this.maxEndWaitSamples = maxEndWaitMillis * sampleRate / 1000;
            this.minEndWaitSamples = minEndWaitMillis * sampleRate / 1000;
            this.maxSentenceSamples = maxSentenceMillis * sampleRate / 1000;
        }

        public static DynamicVoiceEndWaitPolicy createDefault() {
            return new DynamicVoiceEndWaitPolicy(2000, 300,
                    16000, 59000);
        }

        /**
         * 句子越接近最大长度, 所需的尾部静音等待越短, 但不低于最小等待
         */
        @Override
        public boolean checkStart(VadState context) {
            // Room left before the maximum length; at or past the maximum, the sentence ends at
            // once.
            long diffSamples = maxSentenceSamples - context.voiceLength;
            if (diffSamples <=0) {
                return true;
            }
            // The integer ratio of the maximum to the room left divides the maximum wait: with the
            // defaults, voiceLength 0 gives 32000; 472000 leaves 472000, ratio 2, wait 16000;
            // 900000 leaves 44000, ratio 21, wait 1523, which is raised to the 4800 floor.
            long curEndWaitPeriod = Math.max(maxEndWaitSamples /
                    (maxSentenceSamples / diffSamples), minEndWaitSamples);
            LogUtil.log(String.format(Locale.getDefault(), "vad DynamicVoiceEndWaitPolicy, isVoiceEnd," +
                    "context.silenceDuration:%d, endWaitSample:%d", context.silenceDuration, curEndWaitPeriod));
            if (context.silenceDuration < curEndWaitPeriod) {
                return false;
            } else {
                return true;
            }
        }
    }
}
