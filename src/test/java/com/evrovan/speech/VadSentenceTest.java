/*
 * Builds ten seconds of synthetic 16 kHz audio with two voiced stretches split by quiet noise. It
 * feeds the audio to a VAD from VadFactory in 100 ms chunks. It then checks that the callback
 * reports exactly two sentences in the right places and at least three seconds of voice data. A
 * seeded Random makes the noise the same on every run.
 */
package com.evrovan.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evrovan.speech.longasr.vad.VadCallback;
import com.evrovan.speech.longasr.vad.VadEngine;
import com.evrovan.speech.longasr.vad.VadFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The VAD, set up as DictationProcessManager sets it up, cuts two utterances into two sentences. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the SDK alone, without booting the app
public class VadSentenceTest {
    private static final int RATE = 16000;

    /** Quiet noise, or a voiced sound (harmonics of 140 Hz with a syllable rhythm) over it. */
    private static void fill(short[] pcm, int from, int seconds10, boolean voice, Random random) {
        // seconds10 counts tenths of a second, so 15 writes 15 × 1600 = 24000 samples starting at
        // from.
        for (int i = from; i < from + seconds10 * RATE / 10; i++) {
            double t = (double) i / RATE, s = random.nextGaussian() * 30;
            if (voice) {
                // The envelope swings between 0.1 and 1.0 four times a second. At its peak the
                // twenty harmonics add up to about 6000 × 3.6 ≈ 21600, inside the 16-bit range, so
                // the clamp below is only a guard.
                double envelope = 0.55 + 0.45 * Math.sin(2 * Math.PI * 4 * t);
                for (int h = 1; h <= 20; h++) s += envelope * 6000 / h * Math.sin(2 * Math.PI * 140 * h * t);
            }
            pcm[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, s));
        }
    }

    @Test
    public void twoUtterancesBecomeTwoSentences() {
        // 1 s quiet, 1.5 s voice, 3 s quiet, 1.5 s voice, 3 s quiet
        int[] parts = {10, 15, 30, 15, 30};
        int total = 0;
        // Every part is a whole number of tenths, a multiple of 1600 samples, so the total is
        // 160000 and the 1600-sample chunks below divide it exactly; a part that broke this would
        // make the last arraycopy run past the end.
        for (int p : parts) total += p * RATE / 10;
        short[] pcm = new short[total];
        Random random = new Random(7);
        int at = 0;
        for (int i = 0; i < parts.length; i++) {
            // Odd-indexed parts are voice: 1.0–2.5 s and 5.5–7.0 s.
            fill(pcm, at, parts[i], i % 2 == 1, random);
            at += parts[i] * RATE / 10;
        }

        VadEngine vad = VadFactory.createVad(RATE, 320, 0L, 30000, VadFactory.DynamicVoiceEndWaitPolicy.createDefault(), 0L, 0, true);
        final List<long[]> sentences = new ArrayList<>();
        final long[] voiceSamples = {0};
        VadCallback callback = new VadCallback() {
            @Override
            public void onNewVoiceData(short[] data, int flags, long begin, long end, Object feeder) {
                voiceSamples[0] += data.length;
            }

            @Override
            public void onNoVoiceFound(boolean forceStop, Object feeder) {
            }

            @Override
            public void onVadFinish() {
            }

            @Override
            public void onError(int code, Exception e, Object feeder) {
                // Any error the VAD reports fails the test at once.
                throw new AssertionError(e);
            }

            @Override
            public void onVadSentence(long start, long end) {
                sentences.add(new long[]{start, end});
            }
        };
        for (int i = 0; i * 1600 < pcm.length; i++) {
            short[] chunk = new short[1600];
            System.arraycopy(pcm, i * 1600, chunk, 0, 1600);
            vad.processAudio(chunk, 0, callback, Integer.valueOf(i + 1));
        }

        // Sentence bounds are in samples. The first must start by 1 s and end after its utterance
        // but before 5.5 s, where the second begins. The voice data must add up to at least 3 s,
        // the length of the two 1.5 s utterances.
        assertEquals(2, sentences.size());
        // each sentence holds its utterance (pre-roll and trailing silence included) and no more
        assertTrue(sentences.get(0)[0] <= RATE && sentences.get(0)[1] >= 2.5 * RATE && sentences.get(0)[1] < 5.5 * RATE);
        assertTrue(sentences.get(1)[0] > sentences.get(0)[1] && sentences.get(1)[0] <= 5.5 * RATE && sentences.get(1)[1] >= 7 * RATE);
        assertTrue(voiceSamples[0] >= 3 * RATE);
    }
}
