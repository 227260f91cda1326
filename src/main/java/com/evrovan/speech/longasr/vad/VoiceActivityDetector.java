/*
 * Classifies audio as speech or silence frame by frame by tracking noise in the spectrum. detect
 * slides a Hamming-windowed frame along the samples, zero-pads it to the FFT size, takes the power
 * spectrum, smooths it across neighbouring bins and updates per-bin noise estimates that persist
 * between calls. A frame counts as speech when its energy clears a dB floor and enough bins in
 * four frequency bands show a raised ratio of noise floor to noise minimum. A warm-up call seeds
 * the noise estimates from its first frames instead of classifying them. detect returns how many
 * samples it consumed and fills a VadResult with the silence and speech frame counts.
 */
package com.evrovan.speech.longasr.vad;

import java.util.Arrays;

public class VoiceActivityDetector {

    /**
     * Scratch pair [silence, speech] reused by every detect call.
     */
    private final int[] resultCounts = new int[]{0, 0};

    private final int sampleRate;
    private final int frameSize;
    /**
     * Samples between frame starts; frameShiftLong holds the same value for VadResult.
     */
    private final int hopSize;
    private final long frameShiftLong;
    /**
     * Weight of the old noise floor in each frame's update.
     */
    private final double smoothAlpha;
    /**
     * riseFactor and fallFactor shape how noiseMin creeps up toward noiseFloor; decayFactor
     * smooths the SNR ratio over frames.
     */
    private final double riseFactor;
    private final double fallFactor;
    private final double decayFactor;
    private final int warmupFrames;
    /**
     * A frame whose mean power is below this many dB is silence, whatever its spectrum.
     */
    private final double energyThreshold;
    private final double[] window;
    private final int fftSize;

    /**
     * fftSize/2 + 1 bins from 0 Hz to half the sample rate, 257 for a 512-point FFT.
     */
    private final int spectrumBins;
    /**
     * At 16000 Hz with 512 points these band edges are bins 64, 128 and 192, each bin 31.25 Hz
     * wide.
     */
    private final int lowBandEnd;
    private final int midBandEnd;
    private final int highBandEnd;
    /**
     * Per-band minimum SNR ratio for a bin to count as raised.
     */
    private final double thresholdLow;

    private final double thresholdMid;
    private final double thresholdHigh;
    private final double thresholdTop;

    /**
     * Bit-reversal permutation and twiddle tables, filled once by initTables.
     */
    private final int[] bitReverse;
    private final double[] sinTable;
    private final double[] cosTable;
    /**
     * Only the first frameSize entries are ever written, so the rest stay zero and pad each frame
     * to fftSize.
     */
    private final double[] frameBuffer;
    private final double[] realSpectrum;
    private final double[] imagSpectrum;
    private final double[] power;
    private final double[] smoothedPower;
    /**
     * noiseFloor is a smoothed running power per bin, noiseMin a slowly rising lower envelope of
     * it, and prevNoiseFloor the previous frame's floor; all keep their values across detect
     * calls.
     */
    private final double[] noiseFloor;
    private final double[] noiseMin;
    private final double[] prevNoiseFloor;
    /**
     * Smoothed ratio of noiseFloor to noiseMin per bin.
     */
    private final double[] snr;

    private final int smoothHalfWidth;
    private final double[] smoothWindow;
    private final int log2Size;

    /**
     * Per-band counts of raised bins for the current frame, later turned into fractions.
     */
    private final double[] featureScores = new double[]{0.0D, 0.0D, 0.0D, 0.0D};

    public VoiceActivityDetector(int sampleRate, int frameSize, int hopSize, double smoothAlpha,
                                 double riseFactor, double fallFactor, double decayFactor,
                                 double thresholdLow, double thresholdMid, double thresholdHigh,
                                 double thresholdTop, int fftSize, int smoothHalfWidth, int warmupFrames,
                                 double energyThreshold) {


        this.sampleRate = sampleRate;
        this.frameSize = frameSize;
        this.hopSize = hopSize;
        this.frameShiftLong = hopSize;
        this.smoothAlpha = smoothAlpha;
        this.riseFactor = riseFactor;
        this.fallFactor = fallFactor;
        this.decayFactor = decayFactor;
        this.warmupFrames = warmupFrames;
        this.energyThreshold = energyThreshold;

        //Hamming窗口
        this.window = new double[this.frameSize];
        int idx = 0;
        while (idx < this.frameSize) {
            // Samples the window at half-sample offsets (2i+1)/N, so the first and last weights
            // are equal.
            this.window[idx] = 0.54 - Math.cos((idx * 2 + 1) * 3.1415926 / this.frameSize) * 0.46;
            idx++;
        }
        this.fftSize = fftSize;
        this.spectrumBins = (this.fftSize / 2 + 1);

        //边界 0   ->     2000 = this.lowBandEnd
        this.lowBandEnd = (this.fftSize * 2000 / this.sampleRate);

        // 2000~4000 = this.midBandEnd
        this.midBandEnd = (this.fftSize * 4000 / this.sampleRate);

        // 4000~6000 = this.highBandEnd
        this.highBandEnd = (this.fftSize * 6000 / this.sampleRate);

        //6000 ~  = this.spectrumBins

        this.thresholdLow = thresholdLow;
        this.thresholdMid = thresholdMid;
        this.thresholdHigh = thresholdHigh;
        this.thresholdTop = thresholdTop;
        this.bitReverse = new int[this.fftSize];
        this.sinTable = new double[this.fftSize / 2];
        this.cosTable = new double[this.fftSize / 2];
        this.frameBuffer = new double[this.fftSize];
        this.realSpectrum = new double[this.fftSize];
        this.imagSpectrum = new double[this.fftSize];
        this.power = new double[this.spectrumBins];
        this.smoothedPower = new double[this.spectrumBins];
        this.noiseFloor = new double[this.spectrumBins];
        this.noiseMin = new double[this.spectrumBins];
        this.prevNoiseFloor = new double[this.spectrumBins];
        this.snr = new double[this.spectrumBins];
        // A steady noise floor holds the ratio at this starting value of 1.
        for (int i = 0; i < this.spectrumBins; i++) {
            this.snr[i] = 1.0D;
        }
        this.smoothHalfWidth = smoothHalfWidth;
        this.smoothWindow = new double[this.smoothHalfWidth * 2 + 1];
        int k = 0;
        // With smoothHalfWidth 8, d is 1/9 and the weights run 1/9, 2/9 ... 8/9, 1, 8/9 ... 1/9.
        double d = 1.0D / (this.smoothHalfWidth + 1);
        while (k < this.smoothHalfWidth) {
            int i = k + 1;
            this.smoothWindow[(this.smoothHalfWidth * 2 - k)] = this.smoothWindow[k] = (d * i);
            k++;
        }
        this.smoothWindow[this.smoothHalfWidth] = 1.0D;
        // Needs the tables allocated above; the returned stage count drives fft.
        this.log2Size = initTables(fftSize);

    }
    /**
     * fftSize must be a power of two: bit counts doublings from 1 up to fftSize, 9 for 512, and
     * each index is reversed over that many bits, e.g. 1 becomes 256 and 3 becomes 384; a size
     * that is not a power of two rounds bit up and yields indexes past the array.
     */
    private int initTables(int fftSize)
    {
        int bit = 0;
        for (int log2Size = 1; log2Size < fftSize; log2Size *= 2) {
            bit++;
        }
        for (int i = 0; i < fftSize; i++)
        {
            this.bitReverse[i] = 0;
            int j = bit;
            int n = i;
            while (j > 0)
            {
                this.bitReverse[i] = (this.bitReverse[i] << 1 | (n & 1));
                j--;
                n >>= 1;
            }
        }
        int pow2Size = fftSize / 2;
        double step = 6.2831852 / fftSize;
        // Only the first fftSize/2 angles are stored, because fft's index l*n2 never reaches
        // fftSize/2.
        for (int k = 0; k < pow2Size; k++)
        {
            this.sinTable[k] = Math.sin(k * step);
            this.cosTable[k] = Math.cos(k * step);
        }
        return bit;
    }

    /**
     * Iterative radix-2 FFT of real input: values are placed in bit-reversed order with zero
     * imaginary parts, then log2Size stages of butterflies merge blocks of n1 points into blocks
     * of 2*n1.
     */
    private void fft(double[] realIn, double[] realOut, double[] imagOut) {
        for (int i = 0; i < this.fftSize; i++)
        {
            realOut[this.bitReverse[i]] = realIn[i];
            imagOut[this.bitReverse[i]] = 0.0D;
        }
        int n1 = 1;
        int n2 = this.fftSize / 2;
        // Stage 1 reads only table index 0; the last stage reads indexes 0 to fftSize/2 - 1 at
        // stride 1.
        for (int i = 1; i <= this.log2Size; i++)
        {
            int k = 0;
            for (int j = 0; j < n2; j++)
            {
                int n1b = k + n1;
                for (int l = 0; l < n1; l++)
                {
                    double cosVal = this.cosTable[(l * n2)];
                    double sinVal = this.sinTable[(l * n2)];
                    // Multiplies the partner point by cos - i*sin, then stores the difference in
                    // the partner and the sum in the lower point.
                    double rt1 = realOut[n1b] * cosVal + imagOut[n1b] * sinVal;
                    double it1 = imagOut[n1b] * cosVal - realOut[n1b] * sinVal;

                    realOut[n1b] = (realOut[k] - rt1);
                    imagOut[n1b] = (imagOut[k] - it1);
                    realOut[k] += rt1;
                    imagOut[k] += it1;
                    k++;
                    n1b++;
                }
                // Skips the upper half of the block, already written through n1b.
                k += n1;
            }
            n2 >>= 1;
            n1 <<= 1;
        }
    }

    /**
     * Returns the start of the first frame not analysed and writes [silence, speech] into
     * resultCounts; warm-up frames count as neither.
     */
    private int processFrames(boolean isWarmup, short[] audioData,
                              int audioLength, int[] resultCounts) {
        int frameStart = 0;

        int frameCount = 0;
        int silenceFrames = 0;
        int speechFrames = 0;

        // The strict < leaves a frame that ends exactly at audioLength for later: 1600 samples,
        // 400-sample frames and a 160 shift give 8 frames starting at 0 to 1120 and return 1280.
        while (frameStart + this.frameSize < audioLength)
        {
            frameCount++;

            // Energy uses the raw samples, not the windowed ones.
            double energy = 0;
            for (int i = 0; i < this.frameSize; i++)
            {
                int v = audioData[(frameStart + i)];
                this.frameBuffer[i] = v * this.window[i];
                energy += v * v;
            }
            // Mean power in dB; the tiny added term keeps log10 finite on an all-zero frame. A
            // frame of constant amplitude 1000 gives 60 dB.
            double db = 10.0D * Math.log10(energy / this.frameSize
                    + 2.2204E-16D);


            fft(this.frameBuffer, this.realSpectrum, this.imagSpectrum);



            //第0点功率为0.0D
            this.power[0] = 0.0D;

            //只取前半个频谱
            for (int i = 1; i < this.spectrumBins; i++)
            {
                //记录为power，强度，Pi  ^2  + Pr ^2
                this.power[i] = (this.realSpectrum[i] * this.realSpectrum[i]
                        + this.imagSpectrum[i] * this.imagSpectrum[i]);
            }
            //遍历每个频点，计算每个频点相邻的加权平均值，(2 * this.smoothHalfWidth + 1)
            //
            for (int k = 1; k < this.smoothHalfWidth; k++)
            {
                // Edge bins use only the part of the window inside the spectrum, and dividing by
                // the summed weights keeps each a weighted average; bin 0 and the last bin are
                // never written and stay 0.
                this.smoothedPower[k] = 0.0D;
                double wsum = 0.0D;
                for (int i = 0; i <= k + this.smoothHalfWidth; i++)
                {
                    this.smoothedPower[k] +=
                            this.power[i] * this.smoothWindow[(i - k + this.smoothHalfWidth)];

                    wsum += this.smoothWindow[(i - k + this.smoothHalfWidth)];
                }
                this.smoothedPower[k] /= wsum;
            }
            for (int k = this.smoothHalfWidth; k < this.spectrumBins - 1 - this.smoothHalfWidth; k++)
            {
                this.smoothedPower[k] = 0.0D;
                double wsum = 0.0D;
                for (int i = k - this.smoothHalfWidth; i <= k + this.smoothHalfWidth; i++)
                {
                    this.smoothedPower[k] +=
                            this.power[i] * this.smoothWindow[(i - k + this.smoothHalfWidth)];

                    wsum += this.smoothWindow[(i - k + this.smoothHalfWidth)];
                }
                this.smoothedPower[k] /= wsum;
            }
            for (int k = this.spectrumBins - 1 - this.smoothHalfWidth;
                 k < this.spectrumBins - 1; k++)
            {
                this.smoothedPower[k] = 0.0D;
                double wsum = 0.0D;
                for (int i = k - this.smoothHalfWidth; i < this.spectrumBins; i++)
                {
                    this.smoothedPower[k] +=
                            this.power[i] * this.smoothWindow[(i - k + this.smoothHalfWidth)];

                    wsum += this.smoothWindow[(i - k + this.smoothHalfWidth)];
                }
                this.smoothedPower[k] /= wsum;
            }
            // Each of the first warmupFrames frames adds 1/warmupFrames of its smoothed power, so
            // after 20 frames all three estimates hold their average; frameCount restarts on every
            // call, so each warm-up call adds another such average.
            if ((isWarmup) && (frameCount <= this.warmupFrames))
            {
                for (int i = 0; i < this.spectrumBins; i++)
                {
                    this.noiseFloor[i] += this.smoothedPower[i] / this.warmupFrames;
                    this.noiseMin[i] += this.smoothedPower[i] / this.warmupFrames;
                    this.prevNoiseFloor[i] += this.smoothedPower[i] / this.warmupFrames;
                }
            }
            else
            {
                for (int i = 0; i < this.spectrumBins; i++) {
                    // With the factory settings: 0.75 of the old floor plus 0.25 of this frame.
                    this.noiseFloor[i] = (this.smoothAlpha * this.noiseFloor[i]
                            + (1.0D - this.smoothAlpha) * this.smoothedPower[i]);
                }
                for (int i = 0; i < this.spectrumBins; i++)
                {
                    // noiseMin drops to a lower floor at once but rises slowly: with a steady
                    // floor F, (F - 0.96F)/0.04 = F, so noiseMin moves 0.5% of the gap toward F
                    // each frame.
                    if (this.noiseMin[i] < this.noiseFloor[i]) {
                        this.noiseMin[i] = (this.riseFactor * this.noiseMin[i]
                                + (1.0D - this.riseFactor) * (this.noiseFloor[i]
                                - this.prevNoiseFloor[i] * this.fallFactor) / (1.0D - this.fallFactor));
                    }
                    else {
                        this.noiseMin[i] = this.noiseFloor[i];
                    }
                }
                for (int i = 0; i < this.spectrumBins; i++) {
                    // A floor rising above a lagging minimum pushes the ratio above 1; a decay of
                    // 0.98 blends in only 2% of each frame's ratio.
                    this.snr[i] = (this.decayFactor * this.snr[i]
                            + (1.0D - this.decayFactor)
                            * (this.noiseFloor[i] / (this.noiseMin[i] + 2.2204E-16D)));
                }
                Arrays.fill(this.featureScores, 0.0D);
                int i;
                // Band 0 starts at bin 1, skipping the zeroed DC bin.
                for (i = 1; i < this.lowBandEnd; i++) {
                    if (this.snr[i] >= this.thresholdLow) {
                        double[] scores = this.featureScores;
                        scores[0] += 1.0D;
                    }
                }
                for (i = this.lowBandEnd; i < this.midBandEnd; i++) {
                    if (this.snr[i] >= this.thresholdMid) {
                        double[] scores = this.featureScores;
                        scores[1] += 1.0D;
                    }
                }
                for (i = this.midBandEnd; i < this.highBandEnd; i++) {
                    if (this.snr[i] >= this.thresholdHigh) {
                        double[] scores = this.featureScores;
                        scores[2] += 1.0D;
                    }
                }
                // The top band stops at spectrumBins - 2, leaving out the last bin.
                for (i = this.highBandEnd; i <= this.spectrumBins - 2; i++) {
                    if (this.snr[i] >= this.thresholdTop) {
                        double[] scores = this.featureScores;
                        scores[3] += 1.0D;
                    }
                }
                // Computed from raw counts before the divisions below overwrite featureScores:
                // true when at least half of the bins from midBandEnd through spectrumBins - 2
                // (128 bins at 16000 Hz) are raised.
                boolean highBandVoiced = (this.featureScores[2] + this.featureScores[3]) / (this.spectrumBins - 1 - this.midBandEnd) >= 0.5D;
                double[] scores = this.featureScores;
                // At 16000 Hz with 512 points the divisors are 63, 64, 64 and 128.
                scores[0] /= (this.lowBandEnd - 1);
                scores = this.featureScores;
                scores[1] /= (this.midBandEnd - this.lowBandEnd);
                scores = this.featureScores;
                scores[2] /= (this.highBandEnd - this.midBandEnd);
                scores = this.featureScores;
                scores[3] /= (this.spectrumBins - 1 - this.midBandEnd);

                int voicedBandCount = 0;
                for (int j = 0; j < 4; j++) {
                    // A band counts as voiced when its fraction is at least 0.3.
                    if (this.featureScores[j] >= 0.3D) {
                        voicedBandCount++;
                    }
                }
                // Silence if the frame is too quiet, or if no band is voiced and the upper half
                // isn't either; otherwise speech.
                if ((db < this.energyThreshold) || ((voicedBandCount < 1) && (!highBandVoiced))) {
                    silenceFrames++;
                } else {
                    speechFrames++;
                }
                // Saved after classification so that the next frame's noiseMin update sees this
                // frame's floor.
                System.arraycopy(this.noiseFloor, 0, this.prevNoiseFloor, 0, this.spectrumBins);
            }
            // Frames overlap: with 400-sample frames and a 160 shift, consecutive frames share 240
            // samples.
            frameStart += this.hopSize;
        }
        resultCounts[0] = silenceFrames;
        resultCounts[1] = speechFrames;
        return frameStart;
    }

    public int detect(boolean isWarmup, short[] audioData, int audioLength, VadResult result) {
        // Null or empty input returns 0 and leaves result untouched, so it keeps the previous
        // call's counts.
        if (audioData == null ||  audioLength == 0){
            return 0;
        }
        this.resultCounts[1] = 0;
        this.resultCounts[0] = 0;

        int silentCount, speechCount;


        // Noise estimates carry over from earlier calls, so one detector should follow one
        // continuous stream.
        int consumedLength = processFrames(isWarmup, audioData, audioLength, this.resultCounts);
        silentCount = this.resultCounts[0];
        speechCount = this.resultCounts[1];
        result.silenceCount = silentCount;
        result.voiceCount = speechCount;
        // Counts times frameShift give samples: 10 speech frames at 160 is 1600 samples, 100 ms at
        // 16000 Hz.
        result.frameShift = this.frameShiftLong;


        // Samples from this offset on were not covered by a complete frame.
        return consumedLength;
    }

    public static class VadResult {
        public long frameShift;
        public int silenceCount;
        public int voiceCount;
    }
}
