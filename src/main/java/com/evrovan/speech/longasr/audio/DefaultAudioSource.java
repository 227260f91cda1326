/*
 * Records from the provider its config creates and delivers each packet it reads to the
 * AudioSource listeners. run owns the whole session: it creates and starts the provider, loops
 * reading into one scratch array, copies each read into a buffer from createBuffer, and dispatches
 * it with its packet number and start offset. The loop ends on a read error, an exception, the
 * duration limit or a stop. start, pause and stop only change a shared int state under lock, which
 * run polls between reads: 1 runs, 2 pauses, 3 stops, and 0 is the initial value. After a pause,
 * run blocks in awaitState until another call changes the state.
 */
package com.evrovan.speech.longasr.audio;

import com.evrovan.speech.longasr.util.AudioBuffer;
import com.evrovan.speech.longasr.util.ByteAudioBuffer;
import com.evrovan.speech.longasr.util.ByteSampleBuffer;
import com.evrovan.speech.longasr.util.ConditionWaiter;
import com.evrovan.speech.longasr.util.FixedShortBuffer;
import com.evrovan.speech.longasr.util.LogUtil;
import com.evrovan.speech.longasr.util.ReusableShortBuffer;

import java.lang.reflect.Array;

public class DefaultAudioSource extends AudioSource implements Runnable {
    /**
     * Duration sentinel meaning no limit; getMaxDuration passes it through without multiplying.
     */
    private static final int OVERFLOW = Integer.MAX_VALUE;
    private final AudioSourceConfig config;
    private final boolean copyOutput;
    private final long maxDurationMs;
    private final Object lock = new Object();
    private int state = 0;
    /**
     * The waiter's predicate holds once state is anything but 2, the paused value.
     */
    private final ConditionWaiter waiter = new ConditionWaiter(this.lock, new ConditionWaiter.WaitPredicate() {
        @Override
        public boolean check() {
            return DefaultAudioSource.this.state != 2;
        }
    });

    public DefaultAudioSource(AudioSourceConfig config) {
        this(config, true, OVERFLOW);
    }

    public DefaultAudioSource(AudioSourceConfig config, boolean copyOutput, int maxDuration) {
        this.config = config;
        this.maxDurationMs = maxDuration;
        this.copyOutput = copyOutput;
    }

    private AudioDataProvider createProvider() {
        AudioDataProvider createProvider = this.config.createProvider();
        LogUtil.log(String.format("DefaultAudioSource # createRecorderNoLock(), tmp.isInitialized():%b", Boolean.valueOf(createProvider.isInitialized())));
        if (createProvider.isInitialized()) {
            try {
                createProvider.start();
                LogUtil.log(String.format("DefaultAudioSource # createRecorderNoLock(), IAudioDataProvider tmp.start(), pos1)", new Object[0]));
                return createProvider;
            } catch (Exception e) {
                e.printStackTrace();
                createProvider.release();
                return null;
            }
        }
        createProvider.release();
        return null;
    }

    private long getMaxDuration() {
        long duration = this.maxDurationMs;
        if (duration == 2147483647L) {
            return 2147483647L;
        }
        // The multiplication is done in long, so it cannot overflow int: a maxDuration of 2 at
        // 16000 Hz gives a limit of 32000 elements read.
        return this.config.getSampleRate() * duration;
    }

    private int getState() {
        int current;
        synchronized (this.lock) {
            current = this.state;
        }
        return current;
    }

    private int awaitState() {
        int current;
        synchronized (this.lock) {
            this.waiter.await();
            current = this.state;
        }
        return current;
    }

    @Override
    public int pause() {
        int result;
        synchronized (this.lock) {
            // Only a running source can be paused; pausing twice also returns 0, while pausing
            // from state 0 or 3 returns -1.
            if (this.state == 1) {
                this.state = 2;
            }
            result = this.state == 2 ? 0 : -1;
        }
        return result;
    }

    @Override
    public void run() {
        boolean shortSamples;
        // Two channels are read as shorts, and one channel as bytes.
        if (this.config.getChannelCount() == 2) {
            shortSamples = true;
        } else {
            shortSamples = false;
        }
        int bufferSize = this.config.getBufferSize();
        // With a 5120 buffer this is 2560 shorts or 5120 bytes, since length counts elements, not
        // bytes.
        Object readBuffer = shortSamples ? new short[bufferSize / 2] : new byte[bufferSize];
        int length = Array.getLength(readBuffer);
        long maxDuration = getMaxDuration();
        AudioBuffer audioBuffer = createBuffer(length);
        AudioDataProvider audioDataProvider = null;
        try {
            audioDataProvider = createProvider();
            if (audioDataProvider == null) {
                // The provider could not be created or started, so listeners get an end with code
                // -1 and no start notification.
                notifyEnd(-1, null, 0L);
                return;
            }
            // Its result is ignored; a source already stopped stays in state 3 and is treated as
            // paused after the first packet.
            start();
            notifyStart();
            audioDataProvider.start();
            LogUtil.log(String.format("DefaultAudioSource # createRecorderNoLock(), IAudioDataProvider tmp.start(), pos2)", new Object[0]));
            long packetCount = 0L;
            long totalRead = 0L;
            int code;
            Exception error = null;
            while (true) {
                try {
                    int read;
                    if (shortSamples) {
                        read = audioDataProvider.read((short[]) readBuffer, 0, length);
                    } else {
                        read = audioDataProvider.read((byte[]) readBuffer, 0, length);
                    }
                    if (read < 0) {
                        code = read;
                        break;
                    }
                    // Each packet is copied out of the scratch array, which the next read
                    // overwrites.
                    Object data = audioBuffer.allocate(read);
                    System.arraycopy(readBuffer, 0, data, 0, read);
                    packetCount++;
                    totalRead += read;
                    if (totalRead > maxDuration) {
                        // maximum duration reached: the packet is delivered as the last one
                        dispatchData(data, packetCount, totalRead - read, 1);
                        code = 0;
                        break;
                    }
                    int currentState = getState();
                    boolean paused;
                    // A stop is handled like a pause: the provider stops, the packet goes out
                    // flagged as the last one, and then run waits.
                    if (currentState != 2 && currentState != 3) {
                        paused = false;
                    } else {
                        paused = true;
                    }
                    if (paused) {
                        audioDataProvider.stop();
                    }
                    // The offset is the element count before this packet, so reads of 2560 give
                    // offsets 0, 2560 and 5120.
                    dispatchData(data, packetCount, totalRead - read, paused ? 1 : 0);
                    if (paused) {
                        // wait until resumed; anything but a restart ends the recording
                        if (awaitState() != 1) {
                            code = 0;
                            break;
                        }
                        // Resuming restarts the same provider, and packet numbers and offsets
                        // continue from before the pause.
                        audioDataProvider.start();
                    }
                } catch (Exception e) {
                    // Any exception ends the loop with code -1 and is passed to notifyEnd.
                    error = e;
                    code = -1;
                    break;
                }
            }
            notifyEnd(code, error, totalRead);
        } finally {
            // Runs on every exit path; after the early return the provider is null, and
            // createProvider has already released it.
            releaseProvider(audioDataProvider);
        }
    }

    @Override
    public int start() {
        int result;
        synchronized (this.lock) {
            // A stopped source cannot be restarted, so start then returns -1.
            if (this.state != 1 && this.state != 3) {
                this.state = 1;
                // notify wakes the waiter in awaitState. start sets state 1 unless already stopped.
                this.lock.notify();
            }
            result = this.state == 1 ? 0 : -1;
        }
        return result;
    }

    @Override
    public int stop() {
        int result;
        synchronized (this.lock) {
            // stop always ends in state 3 and returns 0.
            if (this.state != 3) {
                this.state = 3;
                this.lock.notify();
            }
            result = this.state == 3 ? 0 : -1;
        }
        return result;
    }

    @Override
    public String toString() {
        return DefaultAudioSource.class.getSimpleName();
    }

    private AudioBuffer createBuffer(int size) {
        boolean shortSamples;
        if (this.config.getChannelCount() == 2) {
            shortSamples = true;
        } else {
            shortSamples = false;
        }
        if (shortSamples) {
            // When copyOutput is true, ReusableShortBuffer or ByteSampleBuffer is used; otherwise
            // the fixed-size buffers get the scratch length.
            return this.copyOutput ? new ReusableShortBuffer() : new FixedShortBuffer(size);
        }
        return this.copyOutput ? new ByteSampleBuffer() : new ByteAudioBuffer(size);
    }

    private void releaseProvider(AudioDataProvider provider) {
        if (provider != null) {
            provider.release();
        }
    }
}
