/*
 * Runs one recording session. After start(), a looper thread on mainExecutor registers a
 * RecordSink with PhoneRecord. Each frame that arrives while RUNNING goes to one OutputWriter per
 * OutputOption, goes as mono to the current DictationHelper for recognition, and is grouped into
 * 500 ms chunks for level reports. Pausing or changing the config closes the current
 * DictationHelper into pendingSessions. stop(), a recorder error or a write error moves to
 * PREPARE_STOP; checkCompleted moves to COMPLETED once all sessions and writers finish. Results
 * and state changes are posted to the listener's handler.
 */
package com.evrovan.teemo.translatepen.manager.phonerecord;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;

import com.evrovan.teemo.translatepen.business.filetrans.download.NamedExecutors;
import com.evrovan.teemo.translatepen.manager.phonerecord.buffer.ShortRingBuffer;
import com.evrovan.teemo.translatepen.manager.phonerecord.codec.AudioCodec;
import com.evrovan.teemo.translatepen.manager.phonerecord.codec.CodecDecorator;
import com.evrovan.teemo.translatepen.manager.phonerecord.codec.LameEncoder;
import com.evrovan.teemo.translatepen.manager.phonerecord.codec.WavEncoder;
import com.evrovan.teemo.translatepen.manager.phonerecord.filter.AgcFilter;
import com.evrovan.teemo.translatepen.manager.phonerecord.filter.FrameBufferFilter;
import com.evrovan.teemo.translatepen.manager.phonerecord.filter.NnseFilter;
import com.evrovan.teemo.translatepen.manager.phonerecord.function.ItemConsumer;
import com.evrovan.teemo.translatepen.manager.phonerecord.function.PairConsumer;
import com.evrovan.teemo.translatepen.manager.phonerecord.helper.DictationHelper;
import com.evrovan.teemo.translatepen.manager.phonerecord.helper.RecordingWriter;
import com.evrovan.teemo.translatepen.manager.phonerecord.io.FileHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;

/**
 * <pre>
 * 开始录音 -> 开始识别 -> 开始编码 -> 【暂停录音】 -> 【恢复录音】 -> 暂停识别 -> 暂停编码 -> 【开始录音】 -> 【结束录音】 -> 停止录音 -> 结束识别 -> 结束编码
 */
public class PhoneRecordService {
    /**
     * 500 ms at 16 kHz, that is 8000 samples per level report.
     */
    private static final int chunkSize = (int) AudioUtils.msToSamples(16000, 500);
    /**
     * Stereo if any output option asks for stereo, otherwise Mono; it is handed to the RecordSink
     * and divides sample counts in encodeSamples.
     */
    private final PhoneRecord.RecordingConfig channelType;
    private final PhoneRecordTag envConfig;
    private final String outputPath;
    /**
     * Accumulates mono samples between calls until a full chunk is reached; bufferPos is its fill
     * count.
     */
    private final short[] buffer = new short[chunkSize];
    private final ExecutorService mainExecutor;
    private final ExecutorService uploadExecutor;
    private final long sessionId;
    private State state = PhoneRecordService.State.IDLE;
    private AudioRecorderFactory serviceConfig;
    private com.evrovan.teemo.translatepen.manager.phonerecord.PhoneRecord.RecordListener recordCallback;
    private RecordListener listener;
    private Handler recordHandler;
    private Handler callbackHandler;
    private Timer timer;
    /**
     * -1 means a normal stop, 100 a recorder error and 101 an output write error; only the first
     * finishRecording call sets it.
     */
    private int stopReason = -1;
    private List<OutputOption> outputOptions;
    private OutputWriter[] outputWriters;
    /**
     * DictationHelpers that were closed but have not reported onFinish yet; completion waits until
     * this set is empty.
     */
    private HashSet<DictationHelper> pendingSessions = new HashSet<>();
    private DictationConfig asrConfig;
    /**
     * Samples per channel fed so far; it is the start offset of each new DictationHelper and of
     * the progress timer.
     */
    private long sampleCount;
    private DictationHelper currentSession;
    private int bufferPos = 0;


    /**
     * @param outputPath Asr IO 缓冲文件的地址
     */
    public PhoneRecordService(long sessionId, String outputPath, List<OutputOption> outputOptions, DictationConfig mAsrConfig, AudioRecorderFactory serviceConfig, PhoneRecordTag mEnvConfig) {
        this.sessionId = sessionId;
        // A null list becomes empty, so no writers are created and completion depends only on the
        // dictation sessions.
        this.outputOptions = outputOptions != null ? new ArrayList<>(outputOptions) : new ArrayList<>();
        this.outputPath = outputPath;
        mainExecutor = NamedExecutors.INSTANCE.newNamedExecutor("phone-record-main-" + this.sessionId);
        uploadExecutor = NamedExecutors.INSTANCE.newNamedExecutor("phone-record-upload-" + this.sessionId);
        if (mAsrConfig != null) {
            asrConfig = mAsrConfig;
        }
        envConfig = mEnvConfig;
        this.serviceConfig = serviceConfig;

        PhoneRecord.ChannelType channelType = PhoneRecord.ChannelType.Mono;
        for (OutputOption option : this.outputOptions) {
            if (option.channelType.equals(PhoneRecord.ChannelType.Stereo)) {
                channelType = PhoneRecord.ChannelType.Stereo;
                break;
            }
        }
        this.channelType = new PhoneRecord.RecordingConfig(channelType);
    }

    public synchronized void start() {
        PhoneRecordLog.log("phone-record", "PhoneRecordService  AsrService " + this + " start() ");
        // Only the first call from IDLE starts recording; after COMPLETED the service cannot be
        // restarted.
        if (!state.equals(State.IDLE)) return;
        setState(State.RUNNING);
        // Looper.loop blocks the executor thread until checkCompleted quits the looper, so this
        // runs on a dedicated executor rather than the caller's thread.
        mainExecutor.execute(this::prepareRecordLoop);
    }

    private void prepareRecordLoop() {
        Looper.prepare();
        // The Handler binds to the looper just prepared on this thread; the RecordSink, every
        // DictationHelper and every RecordingWriter share it.
        recordHandler = new Handler();
        recordCallback = new RecordSink(recordHandler);
        PhoneRecord.getInstance().addListener(recordCallback);
        Looper.loop();
    }

    public synchronized void pause() {
        PhoneRecordLog.log("phone-record", "PhoneRecordService  AsrService " + this + " pause() ");
        if (!state.equals(State.RUNNING)) return;

        setState(PhoneRecordService.State.PAUSED);
    }

    public synchronized void resume() {
        PhoneRecordLog.log("phone-record", "PhoneRecordService  AsrService " + this + " resume() ");
        if (!state.equals(State.PAUSED)) return;
        setState(State.RUNNING);
    }

    public synchronized State getState() {
        return state;
    }

    public synchronized void stop() {
        PhoneRecordLog.log("phone-record", "PhoneRecordService  AsrService " + this + " stop() ");
        // Reason -1 makes completion report onCompleted rather than onCompletedWithError.
        finishRecording(-1);
    }

    public synchronized void setAsrConfig(DictationConfig mAsrConfig) {
        if (mAsrConfig == null) return;
        PhoneRecordLog.log("phone-record", "PhoneRecordService set asrConfig " + mAsrConfig);
        // The RecordSink compares it on the next running frame and, if it differs, closes the
        // current dictation session so the next one uses it.
        this.asrConfig = mAsrConfig;
    }

    public synchronized DictationConfig getAsrConfig() {
        return this.asrConfig;
    }

    private synchronized void finishRecording(int stopReason) {
        // Repeated calls are ignored, so the first stop reason wins; for example a write error
        // after stop() still ends with reason -1. A stop before start does nothing.
        if (state.equals(State.IDLE) || state.equals(State.PREPARE_STOP) || state.equals(State.COMPLETED)) {
            return;
        }
        stopTimer();
        this.stopReason = stopReason;
        // Unregistering ends delivery of onData to this service's RecordSink.
        PhoneRecord.getInstance().removeListener(recordCallback);
        setState(State.PREPARE_STOP);
    }

    /**
     * @param rHandler 回调必须保证执行所在的线程的 Looper 不为 Null
     */
    public synchronized void setListener(Handler rHandler, RecordListener rListener) {
        this.callbackHandler = rHandler;
        this.listener = rListener;
    }

    private synchronized void checkCompleted() {
        PhoneRecordLog.log("phone-record", "PhoneRecordService check completed");
        if (!state.equals(State.PREPARE_STOP)) return;

        // check all output tasks finished
        boolean allOutputTasksEnded = true;
        // Writers are created lazily on the first running frame; if none were created they count
        // as finished.
        if (outputWriters != null) {
            for (OutputWriter outputWriter : outputWriters) {
                if (!outputWriter.writeDone) {
                    allOutputTasksEnded = false;
                    break;
                }
            }
        }

        PhoneRecordLog.log("phone-record", "PhoneRecordService AsrService checkCompleted mToStoppedHelpers.isEmpty() " + pendingSessions.size()
                + " allOutputTasksEnded " + allOutputTasksEnded);
        if (pendingSessions.isEmpty() && allOutputTasksEnded) {
            setState(State.COMPLETED);
            // Quitting the looper ends Looper.loop in prepareRecordLoop and frees the mainExecutor
            // thread before both executors are shut down.
            recordHandler.getLooper().quit();
            mainExecutor.shutdown();
            uploadExecutor.shutdown();
        }
    }

    private synchronized void setState(@NonNull PhoneRecordService.State rState) {
        state = rState;
        notifyState(state);
    }

    private synchronized void notifyState(State state) {
        PhoneRecordLog.log("phone-record", "PhoneRecordService " + "mCallbackHandler " + callbackHandler + " state " + state + " listener " + listener);
        // State changes made before setListener are dropped rather than queued.
        if (state == null || callbackHandler == null || listener == null) {
            return;
        }
        switch (state) {
            case RUNNING:
                postCallback(callbackHandler, listener::onRunning, sessionId);
                break;
            case PAUSED:
                postCallback(callbackHandler, listener::onPaused, sessionId);
                break;
            case PREPARE_STOP:
                postCallback(callbackHandler, listener::onPrepareStop, sessionId);
                break;
            case COMPLETED:
                if (stopReason == -1) {
                    postBiCallback(callbackHandler, listener::onCompleted, sessionId, sampleCount);
                } else {
                    // Values are copied into locals so the posted runnable uses the values current
                    // at post time.
                    RecordListener l = listener;
                    long s = sessionId;
                    int reason = stopReason;
                    long count = sampleCount;
                    callbackHandler.post(() -> l.onCompletedWithError(s, reason, count));
                }
                break;
        }
    }

    /**
     * Closes the current dictation session: feeds any final samples, cancels it and parks it in
     * pendingSessions until its onFinish.
     */
    private void encodeSamples(short[] samples) {
        if (currentSession != null) {
            if (samples != null) {
                currentSession.feed(samples);
            }
            currentSession.cancel();

            pendingSessions.add(currentSession);
            // Counts frames, not shorts; for example 1600 stereo shorts add 800, and a null array
            // adds 0.
            sampleCount += samples == null ? 0 : samples.length / channelType.channelType.mChannelCount;
            currentSession = null;
        }
    }


    private void startTimer(long startOffset) {
        if (timer == null) {
            timer = new Timer();
        }
        // First tick after 10 ms, then every 10 ms; the offset is converted to ms, so 16000
        // samples start the count at 1000 ms.
        timer.schedule(new ProgressTask(SystemClock.elapsedRealtime(), AudioUtils.samplesToMs(startOffset)), 10, 10);
    }

    private void stopTimer() {
        if (timer == null) {
            return;
        }
        timer.cancel();
        // A cancelled Timer cannot schedule again, so it is dropped and startTimer creates a new
        // one.
        timer = null;
    }

    private void flushOutputWriters() {
        // Closing each ring buffer lets its RecordingWriter reach the end of input.
        if (this.outputWriters == null)return;
        for (OutputWriter outputWriter : this.outputWriters) {
            outputWriter.flush();
        }
    }



    /**
     * For example, with bufferPos 7000 and 1600 incoming samples, 1000 fill the chunk and trigger
     * a report, and the other 600 leave bufferPos at 600.
     */
    private void bufferSamples(final short[] samples, long sampleCount) {
        int offset = 0;
        while (offset < samples.length) {
            int bufFree = buffer.length - bufferPos;
            int copyLen = Math.min(bufFree, samples.length - offset);
            System.arraycopy(samples, offset, buffer, bufferPos, copyLen);
            offset += copyLen;
            bufferPos += copyLen;

            if (bufferPos == buffer.length) {
                // The level is computed before bufferPos resets, while the chunk is complete.
                byte level = AudioUtils.toPcmLevel(buffer);
                bufferPos = 0;

                FileHelper.writeBytes(outputPath, new byte[]{});

                // callbackHandler and listener must already be set, because they are used here
                // without a check. The sampleCount parameter is the total after the whole input,
                // so every chunk from one call reports the same count.
                callbackHandler.post(() -> writeChunk(level, sampleCount));
            }
        }
    }

    private void writeChunk(byte level, long sampleCount) {
        listener.onChunkWritten(sessionId, level, sampleCount);
    }

    private static AudioCodec createEncoder(OutputOption o) {
        // Sized to 500 ms of interleaved samples, for example 16000 for stereo.
        int bufferSizeInBytes = o.channelType.mChannelCount * (int) AudioUtils.msToSamples(16000, 500);
        AudioCodec lc;

        if (o.format == OutputFormat.Wav) {
            lc = new WavEncoder(16000, o.channelType.mChannelCount, 16, bufferSizeInBytes);
        } else {
            // Every format other than Wav is encoded by LameEncoder.
            lc = new LameEncoder(16000, 0, o.channelType.mChannelCount, 128, bufferSizeInBytes);
        }


        // 音频自动增益
        if (o.agcSupport) {
            lc = new CodecDecorator(lc, new FrameBufferFilter(o.channelType.mChannelCount, bufferSizeInBytes, new AgcFilter()));
        }

        // 降噪处理
        if (o.noiseReduce) {
            // When both flags are set, the noise-reduction decorator wraps the AGC decorator,
            // which wraps the encoder.
            lc = new CodecDecorator(lc, new FrameBufferFilter(o.channelType.mChannelCount, bufferSizeInBytes, new NnseFilter()));
        }

        return lc;
    }

    private static <T> void postCallback(Handler handler, ItemConsumer<T> consumer, T item) {
        handler.post(() -> consumer.act(item));
    }

    private static <T, V> void postBiCallback(Handler handler, PairConsumer<T, V> consumer, T first, V second) {
        handler.post(() -> consumer.act(first, second));
    }

    /**
     * IDLE to RUNNING in start, RUNNING and PAUSED toggled by pause and resume, PREPARE_STOP from
     * finishRecording, COMPLETED from checkCompleted.
     */
    public enum State {
        IDLE,
        RUNNING,
        PAUSED,
        PREPARE_STOP,
        COMPLETED
    }

    public enum OutputFormat {
        Mp3(""), Wav("wav");

        public final String mExtName;

        OutputFormat(String mExtName) {
            this.mExtName = mExtName;
        }
    }

    public static class OutputOption {
        public final boolean agcSupport;
        public final boolean noiseReduce;
        public final PhoneRecord.ChannelType channelType;
        public final OutputFormat format;
        public final String path;

        public OutputOption(OutputFormat format,
                            String path,
                            boolean noiseReduce,
                            boolean agcSupport,
                            PhoneRecord.ChannelType channelType) {
            this.format = format;
            this.path = path;
            this.noiseReduce = noiseReduce;
            this.agcSupport = agcSupport;
            this.channelType = channelType;
        }

        @Override
        public String toString() {
            return "OutputOption{" +
                    "mOutputFormat=" + format +
                    ", mOutputPath='" + path + '\'' +
                    ", mNoiseReduce=" + noiseReduce +
                    ", mAgcSupport=" + agcSupport +
                    ", mChannelType=" + channelType +
                    '}';
        }
    }

    /**
     * Receives recorder callbacks for this service using the handler created in prepareRecordLoop.
     */
    private class RecordSink extends com.evrovan.teemo.translatepen.manager.phonerecord.PhoneRecord.RecordListener {

        public RecordSink(@NonNull Handler handler) {
            super(handler, channelType);
        }

        /**
         * The config in force for the current dictation session.
         */
        private DictationConfig lastConfig;

        @Override
        public void onData(short[] samples, short[] mono) {
            // Holds the service lock because every field touched here is also read or written by
            // the synchronized public methods.
            synchronized (PhoneRecordService.this) {
                if (state.equals(State.RUNNING)) {
                    // 实时配置更新
                    if (lastConfig == null) {
                        // The first running frame only records the config.
                        lastConfig = asrConfig;
                    } else if (!DictationConfig.isSameConfig(lastConfig, asrConfig)) {
                        lastConfig = asrConfig;
                        PhoneRecordLog.log("phone-record", "PhoneRecordService onConfig changed " + asrConfig);
                        // A new session with the changed config is opened further down in this
                        // same call.
                        PhoneRecordService.this.encodeSamples(null);
                    }

                    if (outputWriters == null) {
                        outputWriters = new OutputWriter[outputOptions.size()];
                        for (int i = 0; i < outputOptions.size(); i++) {
                            outputWriters[i] = new OutputWriter(outputOptions.get(i));
                            outputWriters[i].startEncoder();
                        }
                    }
                    // Only running frames reach the writers; frames that arrive while PAUSED are
                    // not written.
                    for (OutputWriter outputWriter : outputWriters) {
                        outputWriter.writeSamples(samples, mono);
                    }

                    if (currentSession == null) {
                        AsrCallbackForwarder forwarder = new AsrCallbackForwarder();
                        // The new session starts at the current sampleCount offset and shares the
                        // looper handler and uploadExecutor.
                        currentSession = new DictationHelper(outputPath, asrConfig, serviceConfig, recordHandler, forwarder, sampleCount, uploadExecutor);
                        // The forwarder needs this reference so its onFinish can remove the
                        // session from pendingSessions.
                        forwarder.session = currentSession;
                        currentSession.start();
                        currentSession.stop();
                    }

                    currentSession.feed(mono);

                    if (timer == null) {
                        // After a pause the timer restarts from the current offset, so progress
                        // continues rather than restarting at zero.
                        startTimer(sampleCount);
                    }

                    // sampleCount is increased before bufferSamples so the reported count includes
                    // this frame.
                    sampleCount += mono.length;
                    bufferSamples(mono, sampleCount);
                } else if (state.equals(State.PAUSED)) {
                    stopTimer();
                    // The first paused frame closes the session with its samples; later paused
                    // frames find no session, so nothing more is fed.
                    encodeSamples(samples);
                }
            }
        }

        @Override
        public void onStart() {
            PhoneRecordLog.log("phone-record", "PhoneRecordService onRecordStart ");
        }

        @Override
        public void onStop() {
            PhoneRecordLog.log("phone-record", "PhoneRecordService onRecordStop ");
            // The session is closed and the buffers are flushed before the state changes.
            // checkCompleted is then called explicitly, because every session and writer may
            // already have finished.
            encodeSamples(null);
            flushOutputWriters();
            finishRecording(-1);
            checkCompleted();
        }

        @Override
        public void onError(int error) {
            PhoneRecordLog.log("phone-record", "PhoneRecordService onRecordError ");
            encodeSamples(null);
            flushOutputWriters();
            // Reason 100 reports a recorder error unless a stop was already in progress.
            finishRecording(100);
            checkCompleted();
        }

    }

    /**
     * Relays one DictationHelper's results to the listener on callbackHandler and reports its end
     * to the service.
     */
    private class AsrCallbackForwarder implements DictationHelper.DictationCallback {
        public DictationHelper session;
        /**
         * True until the first sentence result, with or without translation, has been delivered
         * for this session.
         */
        private boolean firstPending = true;

        @Override
        public void onFinish() {
            PhoneRecordLog.log("phone-record", "PhoneRecordService onCompleted " + PhoneRecordService.this);
            // Removing the session first lets checkCompleted see an empty set when this was the
            // last one.
            pendingSessions.remove(session);
            checkCompleted();
        }

        @Override
        public void onAuthFailed() {

        }

        @Override
        public void onPartial(String text) {
            if (callbackHandler != null && listener != null) {
                postBiCallback(callbackHandler, listener::onPartialResult, sessionId, text);
            }
        }

        @Override
        public void onSentence(long beginTime, long endTime, String text) {
            PhoneRecordLog.log("phone-record", "PhoneRecordService  onAsrResultFound " + PhoneRecordService.this);
            if (callbackHandler != null && listener != null) {
                long s = sessionId;
                RecordListener l = listener;
                callbackHandler.post(() -> {
                    l.onAsrResult(s, beginTime, endTime, text, firstPending);
                    // The flag is flipped inside the posted runnable on the callback thread, so
                    // only the first delivered sentence carries true.
                    firstPending = false;
                });
            }
        }

        @Override
        public void onPartialWithTranslation(String text, String translation) {
            PhoneRecordLog.log("", "onTranslatePartResult " + PhoneRecordService.this);
            if (callbackHandler != null && listener != null) {
                long s = sessionId;
                RecordListener l = listener;
                callbackHandler.post(() -> l.onTranslatePartResult(s, text, translation));
            }
        }

        @Override
        public void onSentenceWithTranslation(long beginTime, long endTime, String text, String translation) {
            PhoneRecordLog.log("", "onTranslateResult " + PhoneRecordService.this);
            if (callbackHandler != null && listener != null) {
                long s = sessionId;
                RecordListener l = listener;
                callbackHandler.post(() -> {
                    l.onTranslateResult(s, beginTime, endTime, text, translation, firstPending);
                    firstPending = false;
                });
            }
        }

        @Override
        public void onResults(List<SoundDetectEntry> sentences) {
            if (callbackHandler != null && listener != null) {
                long s = sessionId;
                RecordListener l = listener;
                callbackHandler.post(() -> l.onSentences(s, sentences));
            }
        }

    }

    /**
     * Runs on the Timer thread every 10 ms and posts the elapsed recording position to the
     * listener.
     */
    private class ProgressTask extends TimerTask {

        private final long startTime;
        private final long startOffset;

        private ProgressTask(long startTime, long startOffset) {
            this.startTime = startTime;
            this.startOffset = startOffset;
        }

        @Override
        public void run() {
            RecordListener l = listener;
            long s = sessionId;
            // For example, with a start offset of 1000 ms and 500 ms elapsed, the result is 1500 *
            // 16 = 24000 samples.
            callbackHandler.post(() -> l.onProgress(s, (SystemClock.elapsedRealtime() - startTime + startOffset) * 16000L / 1000));
        }
    }

    /**
     * Pairs one output option with a ring buffer that writeSamples fills and a RecordingWriter
     * that encodes from it on this writer's own executor.
     */
    private class OutputWriter {
        final OutputOption option;
        final ShortRingBuffer pcmBuffer;
        final ExecutorService executor;
        final RecordingWriter.WriteListener writeListener = new RecordingWriter.WriteListener() {
            @Override
            public void onSuccess(String path) {
                PhoneRecordLog.log("phone-record", "PhoneRecordService writeFile completed " + option.toString());
                // writeDone is volatile so that checkCompleted sees this write even when it reads
                // the flag from another thread.
                writeDone = true;
                checkCompleted();
                shutdownExecutor();
            }

            @Override
            public void onError(String path) {
                PhoneRecordLog.log("phone-record", "PhoneRecordService writeFile error " + option.toString());
                writeDone = true;
                // Reason 101 applies only if no stop is already in progress.
                finishRecording(101);
                checkCompleted();
                shutdownExecutor();
            }
        };
        volatile boolean writeDone = false;


        OutputWriter(OutputOption option) {
            this.option = option;
            // Holds 10 s of audio: 160000 samples per channel, so 320000 for stereo.
            pcmBuffer = new ShortRingBuffer((int) AudioUtils.msToSamples(16000, 10_000) * option.channelType.mChannelCount);
            String who = "record-"
                    + option.format.mExtName + "-"
                    + option.channelType.mChannelCount + "-"
                    + (option.noiseReduce ? "" : "")
                    + "";
            executor = NamedExecutors.INSTANCE.newNamedExecutor(who);
        }

        void startEncoder() {
            AudioCodec ac = createEncoder(option);
            RecordingWriter rw = new RecordingWriter(ac, recordHandler, writeListener, pcmBuffer, option.path, executor);
            rw.start();
            // The RecordingWriter is started and then stopped here; its result arrives only
            // through writeListener.
            rw.stop();
        }

        void writeSamples(short[] samples, short[] mono) {
            // Mono outputs get the mono array even when the recording is stereo.
            if (PhoneRecord.ChannelType.Mono.equals(option.channelType)){
                pcmBuffer.overwrite(mono, 0, mono.length);
            } else {
                pcmBuffer.overwrite(samples, 0, samples.length);
            }
        }

        void flush() {
            pcmBuffer.close();
        }

        private void shutdownExecutor() {
            executor.shutdown();
        }
    }
}
