/*
 * Converts between milliseconds and sample counts and turns a PCM buffer into a 0 to 127 loudness
 * level.
 */
package com.evrovan.teemo.translatepen.manager.phonerecord;

public class AudioUtils {
    public static long msToSamples(
            int sampleRate,
            long duration) {
        // For example 16000 Hz and 500 ms give 8000 samples; the long duration keeps the product
        // in long arithmetic.
        return sampleRate * duration / 1000;
    }

    public static long samplesToMs(long samples) {
        // Assumes 16000 samples per second, so 8000 samples give 500 ms.
        return samples * 1000 / 16000;
    }

    // Mean absolute amplitude, scaled so that 10% of full scale gives 1.0
    private static float averageAmplitude(short[] buffer) {
        double amp = 0;
        for (short b : buffer) {
            amp += Math.abs(b);
        }
        return (float)(amp / (buffer.length * (double) Short.MAX_VALUE * 0.1)) ;
    }

    public static byte toPcmLevel(short[] buffer) {
        // Levels at or above 10% of full scale clamp to 127; half that gives 63.
        return (byte) (Math.min(1.0, averageAmplitude(buffer)) * 127.0);
    }
}
