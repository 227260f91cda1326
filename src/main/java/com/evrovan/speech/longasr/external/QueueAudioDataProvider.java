/*
 * Hands short-sample packets from a pushing thread to one reader. read() waits on a lock
 * condition; push(), stop() and release() each signal it. A blocked reader therefore wakes either
 * to a packet or to an empty return of 0. A push with a negative flag marks the end of the stream:
 * it sets stopped, and read() returns that packet's length negated.
 */
package com.evrovan.speech.longasr.external;

import com.evrovan.speech.longasr.audio.AudioDataProvider;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Passes pushed sample arrays to read() in order. A reader blocks until a packet is available or
 * the provider is stopped.
 */
public class QueueAudioDataProvider implements AudioDataProvider {

    private Queue<Packet> queue;
    private Lock lock;
    private Condition dataReady;
    /**
     * The largest packet push() accepts; read() needs a destination array at least this long.
     */
    private int capacity;
    private boolean initialized;
    private boolean stopped = false;

    public QueueAudioDataProvider(int capacity) {
        this.capacity = capacity;
        this.queue = new ConcurrentLinkedQueue<>();
        this.lock = new ReentrantLock();
        this.dataReady = lock.newCondition();
        this.initialized = true;
    }

    @Override
    public void start() {
        // A restart after stop() (resume) makes read() block for data again.
        stopped = false;
    }

    @Override
    public int read(short[] samples, int offset, int length) {
        try {
            lock.lock();
            // queue is null after release(), and that also ends the wait.
            while (queue != null && queue.isEmpty() && !stopped) {
                dataReady.await();
            }
        } catch (InterruptedException e) {
            // The interrupt flag is restored and the call falls through to poll, returning 0 if
            // nothing is queued.
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
        Queue<Packet> current = queue;
        Packet packet = current == null ? null : current.poll();
        // Zero means the reader woke with no packet: stopped, released or interrupted.
        if (packet == null) {
            return 0;
        }
        short[] data = packet.samples;
        // Copies to index 0 whatever offset and length say.
        System.arraycopy(data, 0, samples, 0, data.length);
        // 800 samples pushed with flag -1 are read as -800.
        if (packet.flag < 0) {
            return -data.length;
        } else {
            return data.length;
        }

    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void release() {
        // After this, reads return 0 at once and pushes are dropped.
        queue.clear();
        queue = null;
        notifyReader();
    }

    @Override
    public void stop() {
        if (!stopped) {
            stopped = true;
            notifyReader();
        }
    }

    @Override
    public int read(byte[] samples, int offset, int length) {
        throw new IllegalStateException("not implemented");
    }

    public void push(int flag, short[] samples) {
        // Set before queuing, so once the last packet is drained the reader returns 0 instead of
        // blocking.
        if (flag < 0) {
            stopped = true;
        }
        if (samples == null || samples.length == 0) {
            if (flag < 0) {
                notifyReader();
            }
            return;
        }
        if (samples.length > capacity) {
            throw new IllegalArgumentException("input buffer overflow, buffer.length:" + samples.length);
        }
        if (queue != null) {
            Packet packet = new Packet();
            packet.flag = flag;
            // The caller's array is queued as it is, so the caller must not reuse it until it has
            // been read.
            packet.samples = samples;
            queue.add(packet);
            notifyReader();
        }
    }

    private void notifyReader() {
        try {
            lock.lock();
            this.dataReady.signal();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            lock.unlock();
        }
    }


    static class Packet {
        int flag;
        short[] samples;
    }
}
