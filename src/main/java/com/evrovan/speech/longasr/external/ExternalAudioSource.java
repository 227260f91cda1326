/*
 * Streams audio that reaches it from outside. run() builds and starts a provider from the config,
 * reads into a reused scratch array, copies each read into a slice and dispatches it, then sends a
 * closing packet and calls notifyEnd. start(), pause() and stop() change a shared state field
 * under lock and may be called from other threads. The loop checks that state after every read,
 * stops the provider and waits while paused, then restarts the provider or ends. pushData()
 * forwards caller samples to the provider that run() publishes in a volatile field.
 */
package com.evrovan.speech.longasr.external;

import com.evrovan.speech.longasr.audio.AudioDataProvider;
import com.evrovan.speech.longasr.audio.AudioSource;
import com.evrovan.speech.longasr.audio.AudioSourceConfig;
import com.evrovan.speech.longasr.util.AudioBuffer;
import com.evrovan.speech.longasr.util.ByteAudioBuffer;
import com.evrovan.speech.longasr.util.ByteSampleBuffer;
import com.evrovan.speech.longasr.util.ConditionWaiter;
import com.evrovan.speech.longasr.util.FixedShortBuffer;
import com.evrovan.speech.longasr.util.LogUtil;
import com.evrovan.speech.longasr.util.ReusableShortBuffer;

import java.lang.reflect.Array;
import java.util.Arrays;

/**
 * <p>
 * 从外部获取数据
 */
public class ExternalAudioSource extends AudioSource implements Runnable {
    private final Object lock = new Object();
    private final AudioSourceConfig factory;
    private final long durationSeconds;
    private final ConditionWaiter waiter;
    private final boolean useSimpleBuffer;
    /**
     * Set by run() so that pushData can reach the provider; it is null before run() creates the
     * provider and again after run() finishes.
     */
    private volatile AudioDataProvider recorder;

    /**
     * 当前状态：0 初始，1 录音中，2 暂停，3 已停止
     */
    private int state = 0;

    /**
     * Uses reusable buffers and Integer.MAX_VALUE seconds, which getDurationFrames treats as no
     * limit.
     */
    public ExternalAudioSource(AudioSourceConfig factory) {
        this(factory, true, Integer.MAX_VALUE);
    }

    public ExternalAudioSource(AudioSourceConfig factory, boolean simpleBuffer, int durationSeconds) {
        this.factory = factory;
        this.durationSeconds = durationSeconds;
        // The predicate is false only in state 2, so waitState keeps the run thread waiting while
        // paused; start() and stop() notify this lock when they change the state.
        this.waiter = new ConditionWaiter(lock, new ConditionWaiter.WaitPredicate() {
            @Override
            public boolean check() {
                // 暂停时继续等待
                return state != 2;
            }
        });
        this.useSimpleBuffer = simpleBuffer;

    }


    /**
     * Returns a started provider, or null when the provider is not initialized or its start
     * throws; in both failure cases the provider is released here.
     */
    private AudioDataProvider createRecorder() {
        LogUtil.log("ExternalAudioSource # createRecorderNoLock");

        AudioDataProvider tmp = factory.createProvider();
        LogUtil.log(String.format("ExternalAudioSource # createRecorderNoLock(), tmp.isInitialized():%b", tmp.isInitialized()));
        AudioDataProvider recorder = null;
        if (tmp.isInitialized()) {
            try {
                tmp.start();
                recorder = tmp;
                LogUtil.log(String.format("ExternalAudioSource # createRecorderNoLock(), IAudioDataProvider tmp.start(), pos1)"));
            } catch (Exception e) {
                e.printStackTrace();
                tmp.release();
            }
        } else {
            tmp.release();
        }
        return recorder;
    }


    /**
     * 根据录音时长计算帧数<br>
     * 如果设置了Integer.MAX_VALUE，说明无限制
     */
    private long getDurationFrames() {
        // durationSeconds is a long, so the product cannot overflow int: 60 s at 16000 Hz gives
        // 960000, which run compares with the total of read counts.
        return durationSeconds == Integer.MAX_VALUE ? Integer.MAX_VALUE : durationSeconds * factory.getSampleRate();
    }

    private int getState() {
        synchronized (lock) {
            return state;
        }
    }

    private int waitState() {
        synchronized (lock) {
            waiter.await();
            return state;
        }
    }

    @Override
    public int pause() {
        // Only a recording source can pause. Returns 0 whenever the state is now 2, including when
        // it was already paused. Nothing waits on a pause, so there is no notify.
        synchronized (lock) {
            if (state == 1) {
                state = 2;
            }
            return state == 2 ? 0 : -1;
        }
    }

    @Override
    public void run() {

        boolean isStereo = factory.getChannelCount() == 2;

        int bufferSizeInBytes = factory.getBufferSize();

        LogUtil.log("ExternalAudioSource, run() start, twoBytesPerFrame:" + isStereo + ", bufferSizeInBytes:" + bufferSizeInBytes);

        // The buffer size is in bytes. Two channels mean 16-bit samples, so 5120 bytes gives 2560
        // shorts per read; any other count reads bytes, into the byte buffers createBuffer gives.
        Object buffer = isStereo ? new short[bufferSizeInBytes / 2] : new byte[bufferSizeInBytes];
        int bufferLen = Array.getLength(buffer);
        long durationFrames = getDurationFrames();
        AudioBuffer audioBuffer = createBuffer(bufferLen);
        AudioDataProvider recorder = null;
        // Set before each notifyEnd, so the outer catch never reports a second end, even if
        // notifyEnd itself throws.
        boolean ended = false;
        try {
            recorder = createRecorder();
            this.recorder = recorder;
            if (recorder == null) {
                // create recorder fail
                ended = true;
                notifyEnd(-1, null, 0L);
                return;
            }
            // Sets state 1 unless stop() has already set 3; in that case the first read that
            // returns data finds state 3 and stops the provider.
            start();
            notifyStart();
            recorder.start();
            LogUtil.log(String.format("ExternalAudioSource # createRecorderNoLock(), IAudioDataProvider tmp.start(), pos2)"));
            long packageNum = 0;
            long readFrameTotalCount = 0;
            Exception err = null;
            int readCount = 0;
            int recordState = -1;

            while (true) {
                int readFrameCount = 0;
                try {
                    // read
                    readFrameCount = isStereo ? recorder.read((short[]) buffer, 0, bufferLen) : recorder.read((byte[]) buffer, 0, bufferLen);
                    readCount++;
                    LogUtil.log("ExternalAudioSource # read short, index:" + readCount + " bufferLen:" + bufferLen + ",readFrameCount:" + readFrameCount + " short");
                    // A negative count marks the end of the data and becomes the finish code
                    // passed to notifyEnd().
                    if (readFrameCount < 0) {
                        // 读到了文件结尾，以读取结果作为结束码
                        recordState = readFrameCount;
                        // The samples carried by this negative read are never copied or
                        // dispatched.
                        break;
                    }
                    // The next read overwrites the scratch array, so each packet is copied into
                    // its own slice first; a read of 0 gives an empty slice.
                    Object slice = audioBuffer.allocate(readFrameCount);
                    System.arraycopy(buffer, 0, slice, 0, readFrameCount);

                    packageNum++;
                    readFrameTotalCount += readFrameCount;

                    int currentState = getState();
                    boolean needWait = currentState == 2 || currentState == 3;
                    if (needWait) {
                        // 如果当前状态是暂停或者已停止，则调用recorder的stop
                        recorder.stop();
                    }

                    // The third argument is the offset of the packet's first sample: after two
                    // reads of 2560, the second packet starts at 2560. Flag 1 marks the last
                    // packet before a wait or an end.
                    dispatchData(slice, packageNum, readFrameTotalCount - readFrameCount, needWait ? 1 : 0);
                    // The limit is checked after dispatch, so the total can overshoot. With 1 s at
                    // 16000 Hz and 5120-sample reads, the totals are 5120, 10240, 15360 and 20480,
                    // so the loop ends 4480 past the limit.
                    if (readFrameTotalCount >= durationFrames) {
                        recordState = 0;
                        break;
                    }
                    if (!needWait) {
                        continue;
                    }
                    // State 1 restarts the provider that was stopped above; any other state ends
                    // the loop with code 0.
                    currentState = waitState();
                    if (currentState == 1) {
                        // 需要重新调用recorder的start
                        recorder.start();
                    } else {
                        // 停止
                        recordState = 0;
                        break;
                    }

                } catch (Exception e) {
                    // An exception ends the loop with code -1 and is handed on to
                    // notifyEnd().
                    err = e;
                    LogUtil.log("ExternalAudioSource # caught exception:" + e.getMessage());
                    recordState = -1;
                    break;
                }
            }

            fireLastPacket(packageNum, readFrameTotalCount);

            ended = true;
            notifyEnd(recordState, err, readFrameTotalCount);

        } catch (Exception e) {
            LogUtil.logw("ExternalAudioSource # run, caught exception:" + e.getMessage());
            if (!ended) {
                notifyEnd(-1, e, 0L);
            }
        } finally {
            // Cleared before release, so pushData calls that read the field after this point
            // return without pushing.
            this.recorder = null;
            // Releases the recorder on every path, including when notifyEnd or the closing
            // packet throws.
            releaseRecorder(recorder);
        }

    }

    @Override
    public int start() {
        // From state 0 or 2 the state becomes 1, and notify wakes a run thread that is paused in
        // waitState.
        synchronized (lock) {
            // 非录音中时才将状态设置为录音中; a stop that came first is kept.
            if (state != 1 && state != 3) {
                state = 1;
                lock.notify();
            }
            return state == 1 ? 0 : -1;
        }
    }

    @Override
    public int stop() {
        // Always returns 0; notify wakes a paused run thread, which then ends the loop with code
        // 0.
        synchronized (lock) {
            if (state != 3) {
                state = 3;
                lock.notify();
            }
            return state == 3 ? 0 : -1;
        }
    }

    @Override
    public String toString() {
        return ExternalAudioSource.class.getSimpleName();
    }


    private AudioBuffer createBuffer(int bufferLen) {
        // The short or byte choice uses the same channel test as run(), so the slice type matches
        // the scratch array.
        if (factory.getChannelCount() == 2) {
            return useSimpleBuffer ? new ReusableShortBuffer() : new FixedShortBuffer(bufferLen);
        } else {
            return useSimpleBuffer ? new ByteSampleBuffer() : new ByteAudioBuffer(bufferLen);
        }
    }

    /**
     * A negative flag ends the stream, and run uses it as the finish code; an array longer than
     * the provider's capacity throws IllegalArgumentException to the caller.
     */
    public void pushData(int flag, short[] buffer) {
        // The local copy keeps the null check and the push on the same provider while run() may
        // clear the field.
        AudioDataProvider recorder = this.recorder;
        if (recorder == null) {
            return;
        }
        // Pushes to a provider that is not a QueueAudioDataProvider are dropped.
        if (recorder instanceof QueueAudioDataProvider) {
            ((QueueAudioDataProvider) recorder).push(flag, buffer);
        }
    }

    private void releaseRecorder(AudioDataProvider recorder) {
        if (recorder != null) {
            recorder.release();
        }
    }

    private void fireLastPacket(long packageNum, long readFrameTotalCount) {
        // Sends a 10-element zeroed short array, numbered one past the last packet and flagged 1;
        // its offset is readFrameTotalCount, because 10 is added and 10 taken back.
        short[] tmp = new short[10];
        packageNum = packageNum + 1;
        dispatchData(tmp, packageNum, readFrameTotalCount + Array.getLength(tmp) - 10, 1);
        LogUtil.log("fireLastPacketOfFile, packageNum:" + packageNum + ",length:" + Array.getLength(tmp));
    }

}
