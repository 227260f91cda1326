/*
 * Records 16 kHz 16-bit PCM from the phone microphone on a background executor and fans each read
 * buffer out to registered listeners through their own Handlers. Callers register through
 * addListener. It either starts a RecordTask or, when the channel layout differs, asks the running
 * task to end and starts a replacement. The task and the listener methods share the listener,
 * started and stopped lists under the PhoneRecord monitor. Removal is only queued, and the loop
 * delivers onStop after the next read. Recording ends when no listeners remain, a stop is
 * requested or the recorder fails; on failure every listener gets onError and all lists are
 * cleared.
 */
package com.evrovan.teemo.translatepen.manager.phonerecord;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.evrovan.teemo.translatepen.business.filetrans.download.NamedExecutors;
import com.evrovan.teemo.translatepen.manager.phonerecord.function.ItemConsumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class PhoneRecord {

    /**
     * Volatile so that the double-checked lazy creation in getInstance publishes a fully built
     * object.
     */
    private static volatile PhoneRecord instance = null;
    /**
     * Error code passed to onError when the recorder cannot enter the recording state.
     */
    static int defaultErrorCode = 1;
    /**
     * Last recorder made by createAudioRecord; stopAndRelease sets it back to null.
     */
    private AudioRecord audioRecord;
    /**
     * Runs each RecordTask, so recording never happens on the caller's thread.
     */
    private ExecutorService executor = NamedExecutors.INSTANCE.newNamedExecutor("sonic-record");
    /**
     * Active listeners; each read buffer is offered to all of them, filtered by config in
     * dispatchData.
     */
    private final List<RecordListener> listeners = new ArrayList<>();
    // Listeners that were already notified of the start when they were added
    private final List<RecordListener> startedListeners = new ArrayList<>();
    /**
     * Listeners queued for stop; after the next buffer the record loop sends them onStop and drops
     * them from listeners.
     */
    private final List<RecordListener> stoppedListeners = new ArrayList<>();
    /**
     * Task that currently owns recording; a finishing task clears this only if it still points to
     * itself, so it cannot null out its replacement.
     */
    private RecordTask task;

    private PhoneRecord() {
    }

    public static PhoneRecord getInstance() {
        if (instance == null) {
            synchronized (PhoneRecord.class) {
                if (instance == null)
                    instance = new PhoneRecord();
            }
        }
        return instance;
    }

    private synchronized AudioRecord createAudioRecord(int source, int sampleRateInHz, int channelConfig,
            int audioFormat, int bufferSizeInBytes) {
        return audioRecord = new AudioRecord(source, sampleRateInHz, channelConfig, audioFormat, bufferSizeInBytes);
    }

    /**
     * Adding a listener also queues every listener already registered for stop. After the next
     * read cycle the new one is the only active listener, and the old ones still get that cycle's
     * data before onStop.
     */
    synchronized void addListener(RecordListener listener) {
        if (listener == null || listeners.contains(listener))
            return;
        // With no task running, the new task's start dispatch sends onStart, so nothing is posted
        // here.
        if (task == null) {
            task = new RecordTask(listener.config);
            executor.execute(task);
        } else {
            if (!RecordingConfig.configEquals(task.config, listener.config)) {
                // A running task reads a different channel layout, so it is told to end and a task
                // with the new config replaces it.
                // The new task sends this listener onStart once recording has begun.
                task.stopRequested = true;
                task = new RecordTask(listener.config);
                executor.execute(task);
            } else {
                // Same layout, so recording may already be running: onStart is posted now, and the
                // listener is marked so the task's start dispatch skips it.
                post(listener.handler, listener::onStart);
                startedListeners.add(listener);
            }
        }
        // removeListener only adds to stoppedListeners, so walking listeners here does not change
        // the list being iterated.
        for (RecordListener recordListener : listeners)
            removeListener(recordListener);
        listeners.add(listener);
        refreshState();
    }

    /**
     * Does not remove at once; ignores null, unregistered and already queued listeners, and leaves
     * removal and onStop to the record loop.
     */
    synchronized void removeListener(RecordListener listener) {
        if (listener == null || stoppedListeners.contains(listener)) {
            return;
        }
        if (listeners.contains(listener)) {
            stoppedListeners.add(listener);
        } else {
            return;
        }
        refreshState();
    }

    private void dispatchStart(List<RecordListener> actualListeners) {
        for (RecordListener listener : actualListeners) {
            post(listener.handler, listener::onStart);
        }
    }

    private void dispatchStop(List<RecordListener> stoppedListeners) {
        for (RecordListener listener : stoppedListeners) {
            post(listener.handler, listener::onStop);
        }
    }

    private void dispatchError(List<RecordListener> actualListeners, int errorCode) {
        for (RecordListener listener : actualListeners) {
            postCallback(listener.handler, listener::onError, errorCode);
        }
    }

    /**
     * Only listeners whose config equals the task's config get the buffers, and every receiving
     * listener is handed the same two arrays.
     */
    private void dispatchData(List<RecordListener> actualListeners, short[] audioData, short[] channelData,
            RecordingConfig config) {
        for (RecordListener l : actualListeners) {
            if (RecordingConfig.configEquals(config, l.config)) {
                l.handler.post(() -> deliverData(l, audioData, channelData));
            }
        }
    }

    private static void deliverData(RecordListener l, short[] audioData, short[] channelData) {
        l.onData(audioData, channelData);
    }

    private void post(Handler handler, Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * Packs a generic callback and its argument into one Runnable on the handler; this is how
     * onError receives its code.
     */
    private <T> void postCallback(Handler handler, ItemConsumer<T> callback, T result) {
        handler.post(() -> invokeCallback(callback, result));
    }

    private static void invokeCallback(ItemConsumer callback, Object result) {
        callback.act(result);
    }

    private void refreshState() {

    }

    /**
     * Stops, then releases, then clears the shared field; because both helpers ignore exceptions,
     * this also works on a recorder that never started.
     */
    private void stopAndRelease(AudioRecord audioRecord) {
        stopRecord(audioRecord);
        releaseRecord(audioRecord);
        this.audioRecord = null;
    }

    /**
     * Swallows any Throwable, so stopping a recorder that failed to start or is already released
     * does not propagate.
     */
    public static void stopRecord(AudioRecord audioRecord) {
        try {
            audioRecord.stop();
        } catch (Throwable ignored) {
        }
    }

    public static void releaseRecord(AudioRecord audioRecord) {
        try {
            audioRecord.release();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Callbacks are always posted to this listener's Handler and run on its thread; config decides
     * which task serves the listener and which buffers it receives.
     */
    abstract static class RecordListener {

        private final Handler handler;
        private final RecordingConfig config;

        public RecordListener(@NonNull Handler handler, RecordingConfig config) {
            this.handler = handler;
            this.config = config;
        }

        protected abstract void onStart();

        protected abstract void onError(int errorCode);

        protected abstract void onData(short[] audioData, short[] channelData);

        protected abstract void onStop();
    }

    private class RecordTask implements Runnable {

        final RecordingConfig config;
        /**
         * Set by addListener when a task with another config replaces this one; checked on entry
         * and after each buffer is dispatched.
         */
        boolean stopRequested = false;

        private RecordTask(RecordingConfig config) {
            this.config = config;
        }

        @Override
        public void run() {
            recordLoop(config);
        }

        private void recordLoop(final RecordingConfig config) {
            // Quits before touching the microphone if nothing is registered or the task was
            // already replaced.
            synchronized (PhoneRecord.this) {
                refreshState();
                if (listeners.isEmpty() || stopRequested) {
                    if (task == this) {
                        task = null;
                    }
                    return;
                }
            }
            int channelConfig = config.channelType.mValue;
            int minBufferSize = AudioRecord.getMinBufferSize(16000, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
            // 640 bytes is 320 16-bit samples, 20 ms at 16 kHz, per channel; stereo doubles it to
            // 1280.
            int singleChannelFrameSize = 640 * config.channelType.mChannelCount;
            // Round the buffer size up to a whole number of frames
            if (minBufferSize % singleChannelFrameSize > 0) {
                // For example, if getMinBufferSize gave 1000 for mono, 1000 % 640 = 360, so the
                // value becomes (1 + 1) * 640 = 1280; a negative error return has no positive
                // remainder and skips this.
                minBufferSize = (minBufferSize / singleChannelFrameSize + 1)
                        * singleChannelFrameSize;
            }
            // At least five frames: mono gives max(3200, 1280) = 3200 bytes, read as 1600 shorts;
            // stereo gives at least 6400 bytes.
            int bufferSize = Math.max(singleChannelFrameSize * 5, minBufferSize);
            PhoneRecordLog.log("phone-record",
                    "PhoneRecord min buffer size " + minBufferSize + " buffer size " + bufferSize);
            AudioRecord currentAudioRecord = createAudioRecord(MediaRecorder.AudioSource.DEFAULT, 16000, channelConfig, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            // A throwing startRecording is only printed; the recording-state check below decides
            // failure.
            try {
                currentAudioRecord.startRecording();
            } catch (Throwable e) {
                e.printStackTrace();
            }
            PhoneRecordLog.log("phone-record", "PhoneRecord recording state " + currentAudioRecord.getRecordingState());
            // Failure path: the recorder is released, every listener gets onError with
            // defaultErrorCode, and all lists are cleared, so queued listeners get no onStop.
            if (currentAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                stopAndRelease(currentAudioRecord);
                synchronized (PhoneRecord.this) {
                    refreshState();
                    dispatchError(listeners, defaultErrorCode);
                    stoppedListeners.clear();
                    startedListeners.clear();
                    listeners.clear();
                    if (task == this) {
                        task = null;
                    }
                }
                return;
            }
            synchronized (PhoneRecord.this) {
                refreshState();
                PhoneRecordLog.log("phone-record", "PhoneRecord after record start");
                // Listeners that already got onStart in addListener are skipped, so nobody
                // receives it twice.
                List<RecordListener> actualListeners = new ArrayList<>();
                for (RecordListener listener : listeners) {
                    if (startedListeners.contains(listener)) {
                        continue;
                    }
                    actualListeners.add(listener);
                }
                startedListeners.clear();
                dispatchStart(actualListeners);
            }
            // bufferSize is always a whole number of even-sized frames or five frames, so it is
            // even here; the check protects the halving from bytes to shorts.
            if (bufferSize % 2 > 0) {
                throw new IllegalStateException("bufferSize % 2 > 0.");
            }
            short[] buffer = new short[bufferSize / 2];
            while (true) {
                // Returns the number of shorts read, or a negative error code.
                int realReadSize = currentAudioRecord.read(buffer, 0, buffer.length);
                // A negative result gives empty arrays here; the check below then ends the task
                // and passes the code to onError.
                short[] audioData = new short[realReadSize > 0 ? realReadSize : 0];
                // Stereo data is interleaved, so a 6-short buffer yields 3 channel samples from
                // indexes 0, 2 and 4; an odd trailing sample is dropped.
                short[] channelData = new short[audioData.length / config.channelType.mChannelCount];
                if (realReadSize > 0) {
                    System.arraycopy(buffer, 0, audioData, 0, realReadSize);
                }
                // Keep only the samples of the first channel
                for (int i = 0; i < channelData.length; i++) {
                    channelData[i] = audioData[i * config.channelType.mChannelCount];
                }
                synchronized (PhoneRecord.this) {
                    // This path passes realReadSize as the error code, which may be 0 or positive
                    // when only the state check failed.
                    if (realReadSize < 0 ||
                            currentAudioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                        PhoneRecordLog.log("phone-record",
                                "PhoneRecord phone record read < 0 || record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING");
                        stopAndRelease(currentAudioRecord);
                        refreshState();
                        dispatchError(listeners, realReadSize);
                        stoppedListeners.clear();
                        listeners.clear();
                        startedListeners.clear();
                        if (task == this) {
                            task = null;
                        }
                        return;
                    }
                    refreshState();
                    // Data goes out before onStop, so a listener removed since the last buffer
                    // still receives this one; posts on a single Handler run in order.
                    dispatchData(listeners, audioData, channelData, config);
                    dispatchStop(stoppedListeners);
                    listeners.removeAll(stoppedListeners);
                    stoppedListeners.clear();
                    // Started marks only matter before the start dispatch, so they are dropped
                    // each cycle.
                    startedListeners.clear();
                    // A replaced task ends here while its replacement opens its own recorder;
                    // listeners still registered stay with the replacement.
                    if (listeners.isEmpty() || stopRequested) {
                        stopAndRelease(currentAudioRecord);
                        refreshState();
                        if (task == this) {
                            task = null;
                        }
                        return;
                    }
                    refreshState();
                }
            }
        }
    }

    public static class RecordingConfig {

        public final ChannelType channelType;

        public RecordingConfig(ChannelType channelType) {
            this.channelType = channelType;
        }

        /**
         * Two nulls count as equal; otherwise the channel types are compared, and enum equality is
         * identity.
         */
        private static boolean configEquals(RecordingConfig left, RecordingConfig right) {
            if (left == null && right == null) {
                return true;
            } else if (left == null || right == null) {
                return false;
            } else {
                return left.channelType.equals(right.channelType);
            }
        }

        @Override
        public String toString() {
            return "RecordingConfig{" +
                    "mChannelType=" + channelType +
                    '}';
        }
    }

    /**
     * mValue is the AudioFormat channel mask given to AudioRecord; mChannelCount scales the frame
     * size and is the stride for extracting the first channel.
     */
    public enum ChannelType {
        Mono(AudioFormat.CHANNEL_IN_MONO, 1),
        Stereo(AudioFormat.CHANNEL_IN_STEREO, 2);

        public final int mValue;
        public final int mChannelCount;

        ChannelType(int value, int channelCount) {
            this.mValue = value;
            this.mChannelCount = channelCount;
        }
    }
}
