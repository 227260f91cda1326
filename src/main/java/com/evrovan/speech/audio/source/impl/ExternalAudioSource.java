/*
 * Hands caller-fed chunks to a reader through a lock-free queue, using the lock and condition only
 * to park the reader while the queue is empty.
 */
package com.evrovan.speech.audio.source.impl;

import com.evrovan.speech.audio.source.AbstractAudioSource;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Source fed by the caller through feedAudioData. read blocks until a chunk is queued or the
 * source is finished, and the
 * format getters always report the class defaults.
 */
public class ExternalAudioSource extends AbstractAudioSource {
    private int mBufSize;
    private Lock dataLock;
    private Condition waitCondition;
    private Queue<short[]> mBufQueue;
    private boolean mIsFinished = false;

    public ExternalAudioSource(int bufSize) {
        this.mBufSize = bufSize;
        this.mBufQueue = new ConcurrentLinkedQueue<>();
        dataLock = new ReentrantLock();
        waitCondition = dataLock.newCondition();
    }

    @Override
    public int prepareAudioRes() {
        return 0;
    }

    @Override
    public boolean releaseAudioRes() {
        return true;
    }

    @Override
    public boolean start() {
        return true;
    }

    @Override
    public synchronized boolean stop() {
        if (!mIsFinished) {
            mIsFinished = true;
            signal();
        }
        return true;
    }

    @Override
    public int getSampleRate() {
        return AbstractAudioSource.DEFAULT_SAMPLE_RATE;
    }

    @Override
    public int getChannelConfig() {
        return AbstractAudioSource.DEFAULT_CHANNEL_CONFIG;
    }

    @Override
    public int getEncodeFormat() {
        return AbstractAudioSource.DEFAULT_ENCODE_FORMAT;
    }

    @Override
    public int getBufferSize() {
        return mBufSize;
    }

    @Override
    public synchronized boolean available() {
        // Stays true after finishing until the last queued chunk has been polled.
        return !mIsFinished || !mBufQueue.isEmpty();
    }

    @Override
    public int read(short[] audioData, int offsetInShorts, int sizeInShorts) {
        try {
            dataLock.lock();
            // Rechecked after each wake, since a signal from stop may come with nothing queued.
            while (mBufQueue.isEmpty() && !mIsFinished) {
                waitCondition.await();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dataLock.unlock();
        }
        // Polled outside the lock; 0 comes back when the source finished with nothing left or
        // another reader took the chunk.
        short[] data = mBufQueue.poll();
        if (data == null) {
            return 0;
        }
        // The whole chunk goes to index 0 whatever offsetInShorts and sizeInShorts say, so
        // audioData must be at least as long as the largest fed chunk or arraycopy throws.
        System.arraycopy(data, 0, audioData, 0, data.length);
        return data.length;
    }

    public void feedAudioData(short[] data) {
        feedAudioData(data, false);
    }

    public void feedAudioData(short[] data, boolean isLast) {
        if (isLast) {
            // Finished is set before the final chunk is queued; available stays true until that
            // chunk is read.
            mIsFinished = true;
            signal();
        }
        if (data == null || data.length == 0) {
            return;
        }
        mBufQueue.add(data);
        signal();
    }

    /**
     * The lock is taken only because Condition.signal requires it; one waiting reader is woken.
     */
    private void signal() {
        try {
            dataLock.lock();
            waitCondition.signal();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dataLock.unlock();
        }
    }
}
