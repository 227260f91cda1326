/*
 * Fixed-size circular FIFO of short samples that uses a flipped flag to tell a full buffer from an
 * empty one when both positions are equal. While not flipped, the unread data runs from readPos to
 * writePos. Once the writer wraps past the end, flipped is true: data runs from readPos to
 * capacity, then from 0 to writePos, and writes stop at readPos. Reading past the end clears
 * flipped again. Writes that do not fit are cut short rather than overwriting unread data.
 */
package com.evrovan.speech.longasr.util;

/**
 *
 * 环形缓存(极简版，翻转读写点)
 * 用于同步设置缓存区大小
 * 写点小于读点的时候，只写到读点，无空间时循环翻转
 * 读点小于写点的时候，读点读到写点
 */
public class RingBufferFlip {

    /**
     * All fields are public, so outside code can change positions and break the flipped
     * invariants.
     */
    public short[] elements = null;
    public int capacity = 0;
    public int writePos = 0;
    public int readPos = 0;
    /**
     * True while writePos has wrapped to the start and readPos has not; when flipped, writePos
     * equal to readPos means full.
     */
    public boolean flipped = false;

    public RingBufferFlip(int capacity) {
        this.capacity = capacity;
        elements = new short[capacity];
    }

    /**
     * buffer中返回存在数据的大小
     */
    public int available() {
        if (!flipped)
            return writePos - readPos;
        // Counts the tail from readPos to the end plus the head before writePos; for example,
        // capacity 8, readPos 6, writePos 2 gives 4.
        return capacity - readPos + writePos;
    }

    /**
     * 添加单个数据
     * 空间不足情况下，直接乎略
     *
     * @param value ，要添加的数据
     * @return 是否添加成功
     */
    public boolean put(short value) {
        if (!flipped) {
            // When the writer reaches the end, it wraps and flips before writing, then writes only
            // if slot 0 has already been read.
            if (writePos == capacity) {
                writePos = 0;
                flipped = true;
                if (writePos < readPos) {
                    elements[writePos++] = value;
                    return true;
                } else {
                    return false;
                }
            }

            elements[writePos++] = value;
            return true;
        }

        // When flipped, writePos may advance only up to readPos; at equality the buffer is full
        // and the value is dropped.
        if (writePos < readPos) {
            elements[writePos++] = value;
            return true;
        }

        return false;
    }

    /**
     * 返回缓存区还有多少可用区域容纳数据
     */
    public int remainingCapacity() {
        if (!flipped)
            return capacity - writePos;


        // When flipped, the free slots are only the gap between the wrapped writer and the reader.
        return readPos - writePos;
    }

    /**
     * 重置缓存
     */
    public void reset() {
        writePos = 0;
        readPos = 0;
        flipped = false;
    }

    /**
     * 移除最先进入的缓存
     *
     * @return 被移除的对象
     */
    public Object take() {
        // Returns a boxed Short, or null when empty; not flipped with equal positions means empty.
        if (!flipped) {
            if (readPos < writePos)
                return elements[readPos++];
            else
                return null;
        }

        // The reader has consumed the tail, so it wraps to 0 and clears flipped before reading the
        // head.
        if (readPos == capacity) {
            readPos = 0;
            flipped = false;
            if (readPos < writePos)
                return elements[readPos++];
            else
                return null;
        }

        return elements[readPos++];
    }

    /**
     * 添加数据
     * 空间不足情况下，直接乎略
     *
     * @param objs  ，要添加的数据
     * @param count ，数据的个数
     * @return 成功的添加到了缓存中的数据的个数
     */
    public int put(short[] objs, int count) {
        int i, j;
        if (!flipped) {
            // The whole batch fits before the end, so it is copied without wrapping.
            if (count <= (capacity - writePos)) {
                for (i = 0; i < count; i++)
                    elements[writePos++] = objs[i];

                return i;
            } else {
                // Fills the tail first; i counts how many samples have been copied so far.
                for (i = 0; writePos < capacity; i++)
                    elements[writePos++] = objs[i];

                writePos = 0;
                flipped = true;
                // Example: capacity 8, readPos 3, writePos 6, count 5. Two samples fill slots 6
                // and 7, then end is min(3, 3) = 3, so three more go to slots 0 to 2. It returns
                // 5, and equal positions with flipped set mean full.
                int end = Math.min(readPos, count - i);
                for (j = i; writePos < end; j++)
                    elements[writePos++] = objs[j];

                return j;
            }
        } else {
            // When flipped, writing is capped at readPos, so extra samples are dropped and the
            // return value is lower than count.
            int end = Math.min(readPos, writePos + count);
            for (i = 0; writePos < end; i++)
                elements[writePos++] = objs[i];
            return i;
        }
    }

    /**
     * 移除最先进入的数据
     *
     * @param objs  ，存放移除数据的数组
     * @param count ，要移除的个数
     * @return 实际移除的数据的个数
     */
    public int take(short[] objs, int count) {
        int i, j;
        if (!flipped) {
            // Not flipped, so reading stops at writePos even if count asks for more.
            int end = Math.min(writePos, readPos + count);
            for (i = 0; readPos < end; i++)
                objs[i] = elements[readPos++];

            return i;
        } else {
            if (count <= (capacity - readPos)) {
                for (i = 0; i < count; i++)
                    objs[i] = elements[readPos++];

                return i;
            } else {
                // Drains the tail to the end, then wraps, clears flipped and reads from the head
                // up to writePos.
                for (i = 0; readPos < capacity; i++)
                    objs[i] = elements[readPos++];

                readPos = 0;
                flipped = false;
                // count - i is how many samples are still wanted after the tail, so both parts
                // together never exceed count.
                int end = Math.min(writePos, count - i);
                for (j = i; readPos < end; j++)
                    objs[j] = elements[readPos++];

                return j;
            }
        }
    }
}
