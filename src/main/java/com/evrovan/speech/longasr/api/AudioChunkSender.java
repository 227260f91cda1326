/*
 * Cuts a continuous audio stream into parts of a fixed byte size and hands each part, wrapped in
 * an AudioPart, to a ResultProcessor on one background thread. The feeding thread calls feedAudio.
 * A call with maybeStart first queues a start marker; new bytes then go into a ring buffer and
 * every full part is drained from it, and a call with maybeEnd also drains the remainder as a
 * final flagged part. notifySentenceEnd and notifyAllFinish queue their callbacks on the same
 * thread, so they run after every part queued before them. After stop, feedAudio returns -1.
 */
package com.evrovan.speech.longasr.api;

import com.evrovan.speech.longasr.util.LogUtil;
import com.evrovan.speech.longasr.util.RingBuffer;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 这个类对长语音进行分片, 将分片后的子音频交给 ResultProcessor 进行处理
 */
public class AudioChunkSender {

    private final ResultProcessor processor;
    private final ExecutorService executor;

    /**
     * Bytes per part, read once from the processor; every part except the last part of an end
     * drain has exactly this length.
     */
    private final int voicePartSize;
    private final boolean sendEnabled;
    /**
     * Holds bytes that were fed but not yet cut into a part; a leftover shorter than one part
     * stays here between calls.
     */
    private final RingBuffer ringBuffer;

    /**
     * sentenceBegin, lastTime and partSeq are touched only by feedAudio on the feeding thread;
     * each AudioPart copies them when it is built, so the worker never reads these fields.
     */
    private long sentenceBegin;
    private long lastTime;
    private int partSeq = 0;


    public AudioChunkSender(ResultProcessor processor, long maxSentenceLengthUsed) {
        // At most 500 tasks can wait; with the handler below, a full queue makes the submitting
        // thread wait in put until the worker frees a slot, which throttles feedAudio to the
        // processor's pace.
        BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<>(500);
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, workQueue);
        // 队列满时阻塞等待, 而不是丢弃任务
        executor.setRejectedExecutionHandler(new RejectedExecutionHandler() {
            @Override
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                try {
                    executor.getQueue().put(r);
                } catch (InterruptedException e) {
                    // An interrupted wait refuses the task; feedAudio catches the exception,
                    // prints it and, for a data part, returns -1.
                    throw new RejectedExecutionException("Unexpected InterruptedException", e);
                }
            }
        });
        this.executor = executor;
        this.processor = processor;

        this.voicePartSize = processor.getVoicePartSize();
        this.sendEnabled = true;
        // Capacity is one part more than getMaxPartCount reports, e.g. 3200-byte parts and a count
        // of 10 give 35200 bytes.
        this.ringBuffer = new RingBuffer(voicePartSize * (processor.getMaxPartCount(maxSentenceLengthUsed)+1), (byte) 0);
        LogUtil.log("maxSentenceLengthMillis:" + maxSentenceLengthUsed + ",voicePartSizeInBytes:" + this.voicePartSize
            + ",maxPartCount:" + (processor.getMaxPartCount(maxSentenceLengthUsed)));
    }


    public int feedAudio(final SentenceCallback callback, long startOfSentence, long endOfSentence, byte[] audioPack, int size, boolean maybeStart, boolean maybeEnd, boolean maybeSentenceEnd) {

        // Returns before touching any state once stop has run.
        if (executor.isShutdown()) {
            return -1;
        }

        if (maybeStart) {
            sentenceBegin = startOfSentence;
            long timestamp = System.currentTimeMillis();
            // Keeps the stamp strictly increasing: two starts within the same millisecond 1000 get
            // 1000 and 1001.
            lastTime = timestamp <= lastTime ? (lastTime+1) : timestamp;
            // Data parts of the new sentence are numbered from 1; the start marker uses 0.
            partSeq = 0;
            // Runs on the feeding thread before the start marker is queued.
            processor.reset();
            if (sendEnabled) {
                // 标志 1: 句子开始
                final AudioPart part = new AudioPart(sentenceBegin, 0, 1, null, 0, lastTime, startOfSentence, endOfSentence);
                try {
                    executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            processor.handleResult(part, callback);
                        }
                    });

                } catch (Exception e) {
                    // A start marker that can't be queued is only printed; the audio is still
                    // buffered and sent.
                    e.printStackTrace();
                }
            }
        }

        // Inclusive span from the sentence start, e.g. 0 to 15999 gives 16000; every part of this
        // call gets it.
        int totalLength = (int) (endOfSentence - sentenceBegin + 1);

        // A null pack adds nothing, so a call with maybeEnd alone just flushes the buffer.
        if (audioPack != null) {
            ringBuffer.write(audioPack, 0, size);//写到 环形缓冲中
        }

        do {
            int bufferedAudioLength = ringBuffer.getLength();
            if (bufferedAudioLength < voicePartSize && !maybeEnd) {//缓存中的音频小于一片的大小,就直接返回
                return 0;
            }

            // One full part per pass, or the shorter remainder on an end call: with 3200-byte
            // parts and 7000 bytes buffered, maybeEnd yields 3200, 3200 and 600; without it, two
            // parts go out and 600 waits. An empty buffer with maybeEnd still yields one empty
            // part, so the end flag is delivered.
            byte[] partData = new byte[Math.min(bufferedAudioLength, voicePartSize)];

            ringBuffer.read(partData, 0, partData.length);
            // Only the part that empties the buffer on an end call carries an end flag.
            boolean sentenceEnd = ringBuffer.getLength() == 0 && maybeEnd;
            // 标志 6: 句子结束且包结束, 2: 包结束, 0: 普通分片
            int partFlag = sentenceEnd ? (maybeSentenceEnd ? 6 : 2) : 0;
            final AudioPart part = new AudioPart(sentenceBegin, ++partSeq, partFlag, partData, totalLength, lastTime, startOfSentence, endOfSentence);

            try {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        processor.handleResult(part, callback);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                // Stops the drain; bytes already read for this part are dropped and the rest stay
                // buffered.
                return -1;
            }
        } while (ringBuffer.getLength() > 0);

        return 0;
    }

    /**
     * Queued behind parts already submitted, so onSentenceEnd runs after their handleResult calls
     * finish.
     */
    public void notifySentenceEnd(SentenceCallback callback,long begin_ms,long end_ms) {
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onSentenceEnd(begin_ms,end_ms);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void notifyAllFinish(SentenceCallback callback) {
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onAllFinish();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        // Interrupts the worker, and queued tasks are not run.
        executor.shutdownNow();
    }
}
