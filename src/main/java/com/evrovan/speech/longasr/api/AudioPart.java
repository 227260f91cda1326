/*
 * Holds one part built by AudioChunkSender in final fields: sentence key, sequence number, flag,
 * audio bytes and timing values. Flag bits are read through isSentenceEnd (bit 4) and
 * isLastPackage (bit 2); the sender uses flags 0, 1, 2 and 6.
 */
package com.evrovan.speech.longasr.api;

/**
 * 表示切分出来的每一个部分
 */

public class AudioPart {

    private final long startTime;
    private final long sentenceBegin;
    private final int partSeq;
    private final byte[] data;

    private final int flag;//标志FLAG
    private final long sentenceStart;
    private final long sentenceId;
    private final long endTime;

    public AudioPart(long sentenceKey, int partSeq, int flag, byte[] byteArray, int totalLength, long startTime, long sentenceStart, long sentenceEnd) {
        this.sentenceId = sentenceKey;
        this.partSeq = partSeq;
        this.flag = flag;
        // A null array becomes an empty one, so getData never returns null; a non-null array is
        // stored and returned as given, not copied.
        this.data = byteArray==null ? new byte[0]:byteArray;
        this.startTime = startTime;
        // Both sentenceId and sentenceBegin take sentenceKey.
        this.sentenceBegin = sentenceKey;
        this.sentenceStart = sentenceStart;
        this.endTime=sentenceEnd;
    }

    public long getSentenceStart() {
        return sentenceStart;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getFlag() {
        return flag;
    }

    /**
     * 标志中含 0x04 位, 表示句子结束
     */
    public boolean isSentenceEnd() {
        // Flag 6 passes this test and isLastPackage, flag 2 passes only isLastPackage, and flags 0
        // and 1 pass neither.
        return (flag & 4) != 0;
    }

    /**
     * 标志中含 0x02 位, 表示本包音频结束
     */
    public boolean isLastPackage() {
        return (flag & 2) != 0;
    }

    public int getPartSeq() {
        return partSeq;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getSentenceBegin() {
        return sentenceBegin;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        return "sentenceID:" + sentenceId + ",mPartSeq:" + partSeq+",mFlag:"+flag;
    }
}
