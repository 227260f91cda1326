/*
 * Buffers live recorded samples and, after stop, streams them to a speech-recognition engine on an
 * executor thread, forwarding the engine's results to a callback on the handler's thread. start
 * must run first: it creates a ring buffer, a reader over it and, when dictation is enabled, the
 * engine. feed appends each recorded chunk and drops the oldest samples when the buffer is full.
 * stop schedules runRecognition, which drains the reader into the engine, stops it and waits up to
 * 1.5 seconds for the engine's cancelled report before posting onFinish. The lock and
 * engineFinished are shared between that worker and the listener.
 */
package com.evrovan.teemo.translatepen.manager.phonerecord.helper;

import android.os.Handler;

import com.evrovan.teemo.translatepen.App;
import com.evrovan.teemo.translatepen.manager.phonerecord.AudioRecorder;
import com.evrovan.teemo.translatepen.manager.phonerecord.AudioRecorderFactory;
import com.evrovan.teemo.translatepen.manager.phonerecord.AudioUtils;
import com.evrovan.teemo.translatepen.manager.phonerecord.DictationConfig;
import com.evrovan.teemo.translatepen.manager.phonerecord.PhoneRecordLog;
import com.evrovan.teemo.translatepen.manager.phonerecord.PhoneRecordReporter;
import com.evrovan.teemo.translatepen.manager.phonerecord.SoundDetectEntry;
import com.evrovan.teemo.translatepen.manager.phonerecord.buffer.ShortRingBuffer;
import com.evrovan.teemo.translatepen.manager.phonerecord.io.ShortInputStream;
import com.evrovan.teemo.translatepen.manager.phonerecord.io.ShortSourceStream;

import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;

/**
 * 录音听写工具类
 */
public class DictationHelper {
    public final DictationConfig config;

    /**
     * Set by the listener's reportCancelled and read by runRecognition, both while holding lock.
     */
    private boolean engineFinished = false;
    /**
     * Zero-length array used only as the monitor for engineFinished.
     */
    private byte[] lock = new byte[0];
    /**
     * Makes start run only once and makes feed, stop and cancel throw when start has not run.
     */
    private boolean initialized;
    /**
     * Stays null when dictation is disabled; each use in runRecognition checks for that.
     */
    private AudioRecorder engine;
    private ShortRingBuffer buffer;
    private ShortInputStream reader;
    private final DictationCallback callback;
    private final Handler handler;
    private final ExecutorService executor;
    /**
     * Offset added to the engine's byte positions before they reach the sentence callbacks.
     */
    private final long startTime;
    private AudioRecorderFactory engineFactory;
    private String sessionId;

    /**
     * 构造器
     * @param sessionId 会话id
     * @param config 听写配置
     * @param factory 用来创建识别引擎
     * @param handler 用于发送各种回调
     * @param callback 听写过程中的回调
     * @param startTime 录音开始的时间，回调的时间都会加上这个偏移
     * @param executor 用来跑识别任务的线程池
     */
    public DictationHelper(
            String sessionId,
            DictationConfig config,
            AudioRecorderFactory factory,
            Handler handler,
            DictationCallback callback,
            long startTime,
            ExecutorService executor
    ) {
        this.sessionId =  sessionId;
        this.config = config;
        this.handler = handler;
        this.callback = callback;
        this.startTime = startTime;
        this.executor = executor;
        this.engineFactory = factory;
    }

    /**
     * 初始化，创建个RingBuffer，语音识别engine，缓存输入流reader
     */
    public void start() {
        // A second call returns at once, keeping the first buffer, reader and engine.
        if (initialized) return;
        initialized = true;

        // 缓存16kHz下10秒的采样点
        buffer = new ShortRingBuffer((int) AudioUtils.msToSamples(16000, 10_000L));

        // 从缓冲区读取的流
        reader = new ShortSourceStream(buffer);

        // 引擎的监听
        DictationListener listener = new DictationListener(startTime);

        // 如果需要听写
        if (config.enableDictation) {
            // Created only when dictation is enabled; otherwise runRecognition still drains the
            // buffer but only posts a normal finish.
            engine = engineFactory.createRecorder(
                    App.Companion.getContext(),
                    listener,
                    config.sourceLanguage,
                    config.enableTranslation,
                    config.dictationMode,
                    config.enableSoundEvents,
                    config.targetLanguage
            );
        }
    }

    /**
     * 把录到的音频块写入缓冲区
     * @param chunk
     */
    public void feed(short[] chunk) {
        // 未初始化时不能写入
        if (!initialized)
            throw new IllegalStateException("Not initialized.");

        // 剩余的空间装不下这一块了！
        if (buffer.free() < chunk.length) {
            // 只打日志，下面的覆盖写入会丢弃最老的数据
            PhoneRecordLog.log("phone-record", "DictationHelper RAW BUFFER FULL");
        }

        // 覆盖写入，空间不够时丢弃最老的数据
        buffer.overwrite(chunk, 0, chunk.length);
    }

    /**
     * 主要是给引擎写入数据
     */
    public void stop() {
        // stop only queues work on the executor and returns immediately.
        if (!initialized)
            throw new IllegalStateException("Not initialized.");

        // 启动线程池来给引擎写音频数据块，也就是feed的时候写进缓冲区的
        executor.execute(this::runRecognition);
    }
    
    /**
     * Runs on the executor: it starts the engine, then reads up to 1600 samples at a time until
     * readShorts returns 0 or less. Any exception is printed, and the finally block still stops
     * the engine and posts onFinish.
     */
    private void runRecognition() {
        try {
            if (engine != null)
                engine.start();

            short[] chunk = new short[1_600];
            int size;
            int i = 0;

            // 每次最多读1600个采样，复制出实际读到的长度交给引擎
            while ((size = reader.readShorts(chunk, 0, chunk.length)) > 0) {
                // A fresh array sized to the samples actually read, so each chunk handed on does
                // not share storage with the reused chunk buffer.
                short[] clipped = new short[size];
                System.arraycopy(chunk, 0, clipped, 0, size);

                // i numbers chunks from 0 and advances only when an engine exists.
                if (engine != null)
                    engine.writeAudioData(i++, clipped);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (engine != null) {
                PhoneRecordLog.log("phone-record",
                        "DictationHelper engine not null stop engine");
                engine.stop();
                // Checking engineFinished under lock covers the case where reportCancelled runs
                // between engine.stop and the wait; if it already ran, no wait happens.
                synchronized (lock) {
                    if (engineFinished == false) {
                        // 引擎还没结束，最多等1.5秒
                        PhoneRecordLog.log("phone-record",
                                "DictationHelper engine not finish wait");
                        try {
                            // Waits at most 1500 ms; a timeout, an interrupt and the listener's
                            // notify all lead to the same finish post.
                            lock.wait(1500);
                        } catch (InterruptedException ignored) {

                        }
                    }
                    PhoneRecordLog.log("phone-record",
                            "DictationHelper timeout or engine finished");
                    // onFinish is posted whether or not the engine reported finishing in time.
                    handler.post(this::notifyFinish);
                }
            } else {
                PhoneRecordLog.log("phone-record",
                        "DictationHelper engine is null finish normal");
                // Without an engine the same onFinish callback is used, with no wait.
                handler.post(this::notifyNormalFinish);
            }
        }
    }

    private void notifyNormalFinish() {
        callback.onFinish();
    }

    private void notifyFinish() {
        callback.onFinish();
    }

    /**
     * Closing the buffer drops later feeds and lets a blocked ring-buffer read return -1 once it
     * is drained; this throws if start was not called.
     */
    public void cancel() {
        if (!initialized)
            throw new IllegalArgumentException("Not initialized");

        buffer.close();
    }

    /**
     * Forwards selected engine events to callback by posting them to handler, so callback methods
     * run on the handler's thread; other events are only logged or ignored.
     */
    private class DictationListener implements PhoneRecordReporter {
        final Long startTime;

        private DictationListener(Long startTime) {
            this.startTime = startTime;
        }

        @Override
        public void reportStarted() {
            PhoneRecordLog.log("phone-record",
                "DictationHelper engine onBegin");
        }

        @Override
        public void reportError(int length, Exception error, long time) {
            PhoneRecordLog.log("phone-record",
                "DictationHelper engine onEnd");
        }

        @Override
        public void reportStopped() {
            PhoneRecordLog.log("phone-record",
                "DictationHelper engine onEndWithoutResult");
        }

        @Override
        public void reportRequestResult(String json, int transcriptionAllowed, int status, Exception error, long begin, long end, boolean flag) {
            PhoneRecordLog.log("phone-record",
                    "DictationHelper engine onError " + json);

            // Only an error payload containing UNAUTHENTICATED is surfaced, as onAuthFailed; other
            // results are only logged.
            if (json != null && json.contains("UNAUTHENTICATED"))
                handler.post(this::notifyUnauthenticated);
        }

        private void notifyUnauthenticated() {
            callback.onAuthFailed();
        }

        @Override
        public void reportRecognitionResult(String json, long byteStart, long byteEnd, boolean isFinal, boolean tag, JSONArray array) {
            // Plain sentences are suppressed when translation is on; translated sentences arrive
            // through reportSessionDetails instead.
            if (!config.enableTranslation)
                handler.post(() -> emitSentence(byteStart, byteEnd, json));
        }

        private void emitSentence(long byteStart, long byteEnd, String json) {
            // Both bounds are shifted by the outer startTime, e.g. startTime 5000 with bytes 200
            // to 900 gives 5200 to 5900.
            callback.onSentence(
                    DictationHelper.this.startTime + byteStart,
                    DictationHelper.this.startTime + byteEnd,
                    json
            );
        }

        @Override
        public void reportRequest(String json, long time, int index) {
            PhoneRecordLog.log("dic", "DictationProcessListenerImpl onPartialResult called. ");
            // Partial text is likewise sent only when translation is off.
            if (!config.enableTranslation)
                handler.post(() -> emitPartial(json));
        }

        private void emitPartial(String json) {
            callback.onPartial(json);
        }

        @Override
        public void reportSession(String json, String translation, long time, int index, int status) {
            // Posted regardless of enableTranslation.
            handler.post(() -> emitTranslation(json, translation));
        }

        private void emitTranslation(String json, String translation) {
            callback.onPartialWithTranslation(json, translation);
        }

        private void emitTranslationSentence(long byteStart, long byteEnd, String json,
                                             String translation) {
            callback.onSentenceWithTranslation(
                    DictationHelper.this.startTime + byteStart,
                    DictationHelper.this.startTime + byteEnd,
                    json,
                    translation
            );
        }

        @Override
        public void reportSessionDetails(String json, String translation, long time, int index, int status, boolean isFinal, long byteStart, long byteEnd, boolean flag) {
            handler.post(() -> emitTranslationSentence(byteStart, byteEnd, json, translation));
        }

        @Override
        public void reportCancelled() {
            // Setting the flag and notifying under lock means runRecognition either sees
            // engineFinished as true or is woken from its wait.
            synchronized (lock) {
                PhoneRecordLog.log("phone-record",
                        // 表示识别引擎那边已经做完了
                        "DictationHelper engine finished notify");
                engineFinished = true;
                lock.notify();
            }
        }

        /**
         * Audio, duration, network, noise and volume reports are ignored.
         */
        @Override
        public void reportAudioData(short[] content, long time) {
        }

        @Override
        public void reportDuration(long start, long end) {
        }

        @Override
        public void reportNetworkState(boolean state) {
        }

        private void emitResults(List<SoundDetectEntry> results) {
            callback.onResults(results);
        }


        @Override
        public void reportSoundEvents(List<SoundDetectEntry> results) {
                // Posted regardless of config.enableSoundEvents, which is only passed to the
                // engine factory.
                handler.post(() -> emitResults(results));
        }

        @Override
        public void reportNoiseLevel(double level) {
        }

        @Override
        public void reportVolume(double volume) {

        }

    }

    /**
     * 听写过程中的回调
     */
    public interface DictationCallback {
        void onAuthFailed();
        /**
         * start and end already include the helper's startTime offset.
         */
        void onSentence(long start, long end, String content);
        void onSentenceWithTranslation(long start, long end, String content, String translatedText);
        void onPartial(String content);
        void onPartialWithTranslation(String content, String translatedText);
        void onResults(List<SoundDetectEntry> soundDetectEntries);

        /**
         * Posted once for each stop, from whichever finish path runRecognition takes.
         */
        void onFinish();
    }
}
