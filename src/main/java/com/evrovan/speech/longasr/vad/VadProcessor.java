/*
 * Voice activity gate for a long recognition stream. Incoming blocks are buffered and run through
 * the detector, and only audio from the point where voice starts is copied to an output buffer.
 * Earlier audio is kept in an overlap buffer, so pre-speech samples can be prepended once voice
 * begins. processAudio drives each call: processSamples advances the detector and buffers, then
 * the shared VadState decides whether to report no voice, hand frame-aligned voice data to the
 * callback, close a sentence and reset. Positions passed to the callback are absolute sample
 * indices counted in totalSamples.
 */
package com.evrovan.speech.longasr.vad;

import com.evrovan.speech.longasr.util.AudioBuffer;
import com.evrovan.speech.longasr.util.FixedShortBuffer;
import com.evrovan.speech.longasr.util.LogUtil;
import com.evrovan.speech.longasr.util.ReusableShortBuffer;
import com.evrovan.speech.longasr.util.RingBuffer;

public class VadProcessor implements VadEngine{
    private VoiceActivityDetector engine;
    /**
     * Sample count allowed before voice must appear, e.g. 16000 Hz and 500 ms give 8000; the
     * product is computed as long, since startWaitMs is long.
     */
    private final long startWaitSamples;
    private final SpeechStartJudge startJudge;

    private final VadState vadState;//各种vad状态

    private final RingBuffer rawBuffer;
    /**
     * Scratch array that receives peeked raw samples; it has the raw buffer's capacity, so a peek
     * never exceeds it.
     */
    private final short[] rawSamples;
    private final RingBuffer overlapBuffer;
    private final short[] pendingSamples;
    private final int frameSize;
    private final RingBuffer outputBuffer;
    private final long lookaheadSamples;
    /**
     * Absolute count of samples received, used to turn buffer offsets into stream positions;
     * setMode can overwrite it.
     */
    private long totalSamples;

    private final AudioBuffer bufferAllocator;

    /**
     * One result object reused on every detect call.
     */
    private final VoiceActivityDetector.VadResult status = new VoiceActivityDetector.VadResult();

    //sampleRate：采样率， lookaheadMs： 超前时间， outputSize：输出buffer大小，frameSize：帧大小（输出数据按帧对齐）
    //inputSize：输入buffer大小， overlapSize：重叠buffer大小，startWaitMs：开始等待时间，startJudge：开始判断策略
    //totalSamples:一共有多少个样本
    public VadProcessor(VoiceActivityDetector engine, int sampleRate, long lookaheadMs,
                    int outputSize, int frameSize, int inputSize, int overlapSize, long startWaitMs, SpeechStartJudge startJudge, long totalSamples, boolean longAsrOverlap) {
        this.engine = engine;
        this.startWaitSamples = sampleRate * startWaitMs / 1000;
        this.startJudge = startJudge;

        this.vadState = new VadState();

        this.rawBuffer = new RingBuffer(inputSize, (short)0);
        this.rawSamples = new short[inputSize];
        this.overlapBuffer = new RingBuffer(overlapSize, (short)0);
        this.pendingSamples = new short[overlapSize];
        this.frameSize = frameSize;
        this.outputBuffer = new RingBuffer(outputSize, (short)0);
        this.lookaheadSamples = sampleRate * lookaheadMs / 1000;
        this.totalSamples = totalSamples;
        bufferAllocator = longAsrOverlap ?
                new ReusableShortBuffer() :
                new FixedShortBuffer(outputSize);
    }

    //将重叠数据刷到输出
    private int transferOverlap() {
        int size = overlapBuffer.read(pendingSamples, 0, overlapBuffer.getLength());
        return outputBuffer.write(pendingSamples, 0, size);
    }

    //输出数据写入到输出
    private int writeOutput(short[] data, int size) {
        return outputBuffer.write(data, 0, size);
    }

    //更新当前vad状态
    private void updateState(VoiceActivityDetector.VadResult status, int size, VadState state) {
        // state and vadState are the same object here, since processSamples passes the field. When
        // no voice is found, voiceCount is 0, so silence grows by silenceCount * frameShift, e.g.
        // 10 frames of shift 10 add 100.
        state.hasVoice = status.voiceCount > 0;
        if (state.hasVoice) {
            state.silenceDuration = 0;
        }else {
            state.silenceDuration += (status.silenceCount + status.voiceCount) * status.frameShift;
        }
        // voiceBegin is true only on the first voiced call after a reset, because voiceStarted
        // latches once set.
        state.voiceBegin = state.hasVoice && !state.voiceStarted;
        state.voiceStarted = state.voiceStarted || state.hasVoice;
        if (state.voiceStarted) {
            vadState.segmentEnd = startJudge.checkStart(vadState);
        } else {
            // Before voice starts, waitSamples counts the samples the detector consumed, and
            // startTimeout trips once it reaches startWaitSamples.
            vadState.waitSamples += size;
            vadState.startTimeout = vadState.waitSamples >= startWaitSamples;
        }
    }

    //vad开始进行运行
    public boolean processSamples(short[] samples) throws VadException {
        int count = rawBuffer.write(samples, 0, samples.length);
        if (count != samples.length) {
            throw new VadException("Vad raw buffer overrun!");
        } else {
            // The detector sees at most the samples still missing from the lookahead. With
            // lookahead 4800 and voiceLength 3000, gap is 1800; once voiceLength reaches the
            // lookahead, gap is 0 and lookaheadComplete is true.
            long gap = Math.max(0, lookaheadSamples - vadState.voiceLength);
            boolean lookaheadComplete = gap <= rawBuffer.getLength();
            int available = (int)Math.min(gap, rawBuffer.getLength());
            // Peek leaves the samples in rawBuffer; only skipRead at the end consumes them.
            rawBuffer.peek(rawSamples, 0, available);
            vadState.frameCount += 1;
            // result is how many samples the detector consumed, and it drives both state updates
            // and how much is removed from rawBuffer.
            int result = engine.detect(vadState.frameCount == 1, rawSamples, available, status);
            updateState(status, result, vadState);
            if (vadState.voiceStarted) {
                if (vadState.hasVoice && vadState.voiceBegin) {
                    // On the first voiced call the overlap is flushed ahead of the new voice, so
                    // the output starts with the pre-speech audio, which is counted in
                    // voiceLength.
                    vadState.overlapLength = transferOverlap();
                    vadState.voiceLength += vadState.overlapLength;
                }

                // 只跳过实际写入输出的样本数
                result = writeOutput(rawSamples, result);
                vadState.voiceLength += result;
            } else {
                // Before voice starts, consumed samples go only to the overlap buffer, overwriting
                // older content instead of reaching the output.
                keepOverlap(rawSamples, result);
            }

            // Removes exactly the consumed or written count; anything left stays in rawBuffer for
            // the next call.
            rawBuffer.skipRead(result);
            return lookaheadComplete;
        }
    }

    //拿出输出的数据
    private short[] takeVoiceData(int frameSize, boolean includeNonVoice) {
        int available = outputBuffer.getLength();
        if (available <= 0) {
            return null;
        } else {
            // If the output length is not a multiple of frameSize, it is cut down to whole frames,
            // or, when includeNonVoice is set, rounded up one frame. With frameSize 320 and 1000
            // available, this gives 960 or 1280; fewer than 320 samples without includeNonVoice
            // give null.
            int singleLength = (available % frameSize == 0) ? available : (available - available % frameSize + frameSize * (!includeNonVoice ? 0 : 1));
            if (singleLength <= 0) {
                return null;
            } else {
                short[] result = (short[])this.bufferAllocator.allocate(singleLength);
                // When rounded up, only the available samples are read, so the array's tail past
                // them is not filled from the buffer.
                outputBuffer.read(result, 0, Math.min(singleLength, available));
                return result;
            }
        }
    }

    //将未检测到语音的数据覆盖保存到重叠buffer
    private void keepOverlap(short[] data, int size) {
        overlapBuffer.overWrite(data, 0, size);
    }

    @Override
    public void processAudio(short[] samples, int requestCode, VadCallback vadCallback, Object vadCallbackParam) {
        int size = samples.length;
        // Samples left in rawBuffer from earlier calls, needed below to locate where this call's
        // data starts in the stream.
        int remaining = rawBuffer.getLength();

        boolean lookaheadComplete;
        try {
            lookaheadComplete = processSamples(samples);
            totalSamples += size;
        } catch (VadException e) {
            e.printStackTrace();
            vadCallback.onError(-1, e, vadCallbackParam);
            return;
        }
        VadState state = vadState;
        LogUtil.log("vadXQ", "vad result, raw len:" + (size+remaining)
                +",found voice len:"+state.voiceLength+",begin wait sample:"+state.waitSamples);
        boolean partial = ((requestCode & 1) != 0);
        // Equivalent to segmentEnd || partial || lookaheadComplete || startTimeout.
        boolean reset = !state.segmentEnd && !partial && !lookaheadComplete && !state.startTimeout ? false : true;
        if (!state.voiceStarted) {
            // With no voice, the callback is told only on start timeout or a partial request, and
            // the state is then forced to reset.
            if(state.startTimeout || partial) {
                vadCallback.onNoVoiceFound(partial, vadCallbackParam);
                reset = true;
            }
        } else {
            int flags = 0;
            if (state.voiceBegin) {
                // totalSamples already includes this block, so subtracting size and remaining
                // gives the absolute index of rawBuffer's first sample. With 10000 before the
                // call, 200 remaining and size 1600, the offset is 9800; an overlap of 400 moves
                // the start to 9400.
                long offset = totalSamples - size - remaining;
                state.voiceStartPos = offset - state.overlapLength;
                // Flag bits: 1 marks voice begin, 2 marks segment end, and 4 marks a partial
                // request.
                flags |= 1;
            }

            if (reset) {
                flags |= 2;
            }

            if (partial) {
                flags |= 4;
            }
            short[] data = takeVoiceData(frameSize, reset);
            if (data == null) {
                // The callback always receives an array, empty when no whole frame was ready.
                data = new short[0];
            }

            // The end position is inclusive: start plus voiceLength minus one.
            vadCallback.onNewVoiceData(data, flags, state.voiceStartPos, state.voiceStartPos + state.voiceLength - 1, vadCallbackParam);
            if (reset) {
                vadCallback.onVadSentence(state.voiceStartPos, state.voiceStartPos + state.voiceLength - 1);
            }
        }

        if (reset) {
            vadState.reset(lookaheadComplete);
        }

        if (partial) {
            vadCallback.onVadFinish();
        }

        // Bit 2 of requestCode clears all buffers after this call while keeping totalSamples,
        // since -1 skips the overwrite.
        if ((requestCode & 2) != 0) {
            setMode(-1);
        }
    }

    @Override
    public void setMode(int totalSamples) {
        if(totalSamples>=0){
            this.totalSamples = totalSamples;
        }
        rawBuffer.clear();
        overlapBuffer.clear();
        outputBuffer.clear();
        vadState.reset(false);
    }


    /**
     * Asked on every call after voice has started; its answer becomes segmentEnd, which forces a
     * reset.
     */
    public interface SpeechStartJudge {
        boolean checkStart(VadState state);
    }

    /**
     * Thrown by processSamples when rawBuffer cannot take a whole input block; processAudio
     * reports it as error -1.
     */
    public static class VadException extends Exception {
        public VadException(String message) {
            super(message);
        }
    }
}
