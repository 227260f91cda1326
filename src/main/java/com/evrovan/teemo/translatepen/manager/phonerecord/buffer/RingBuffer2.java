/*
 * Stores elements of one primitive or object type in a fixed array used as a circular queue, with
 * a producer adding audio data and a consumer draining it. Writers call write, which trims to the
 * free space, or overwrite, which drops the oldest data to make room. Both go through copyIn,
 * which notifies a reader blocked in read. Every method synchronizes on the instance, so readPos,
 * writePos and closed change only under that monitor. After close, new writes are dropped and read
 * returns -1 once the remaining data has been drained.
 */
package com.evrovan.teemo.translatepen.manager.phonerecord.buffer;

import java.lang.reflect.Array;

/**
 * 环形缓冲区，用于音频数据缓存
 */
public class RingBuffer2 {
    /**
     * Array of capacity + 1 slots; one slot is left unused so that equal read and write positions
     * mean empty rather than full.
     */
    final private Object buffer;
    final private int capacity;
    /**
     * Next slot to write; it wraps back to 0 at capacity + 1.
     */
    private int writePos;
    private int readPos;
    private boolean closed;

    /**
     * Array.newInstance needs the component class, e.g. Short.TYPE gives a primitive short[]
     * rather than a Short[].
     */
    protected RingBuffer2(int capacity, Class type) {
        this.capacity = capacity;
        // 创建一个数组，数据类型是从外部传入的，就是这个参数“type”，如short
        this.buffer = Array.newInstance(type, capacity + 1);
    }

    /**
     * When the writer has wrapped, count from readPos to the end plus the slots before writePos;
     * e.g. capacity 7 (8 slots), readPos 6, writePos 2 gives (2 + 8) - 6 = 4.
     */
    public synchronized int available() {
        int available;
        if (writePos >= readPos)
            available = writePos - readPos;
        else
            available = (writePos + capacity + 1) - readPos;

        return available;
    }

    public synchronized int free() {
        return capacity - available();
    }

    /**
     * Callers must first trim length to at most free(), since copyIn does not guard against
     * overwriting unread data; wrap example: capacity 7, writePos 6, length 4 copies 2 into slots
     * 6 and 7, sets writePos to 0, then copies 2 into slots 0 and 1, leaving writePos at 2.
     */
    private synchronized void copyIn(Object source, int offset, int length) {
        // 如果已经关闭，写了也没用，直接抛弃吧
        if (closed) {
            return;
        }

        // 如果没有跨尾
        if (writePos < readPos) {
            // 直接COPY
            System.arraycopy(source, offset, this.buffer, writePos, length);
            // 更新写入指针偏移值
            writePos += length;
        } else {
            // 如果长度是超尾了的，那么先写到尾部，剩下的从头部开始写

            // 先计算一下从当前写入位置到尾部还有多少空间
            int lengthToEndOfBuffer = capacity + 1 - writePos;

            // 计算可以往末尾写多少长度，取这两个的最小值
            int lengthToCopy = Math.min(length, lengthToEndOfBuffer);

            // COPY往末尾写
            System.arraycopy(source, offset, this.buffer, writePos, lengthToCopy);

            // 如果恰好写到结尾，这里等于0，就是又从头开始了
            writePos = (writePos + lengthToCopy) % (capacity + 1);

            // 刚才是不是超尾了，还有没有剩余待写的？
            int lengthToWriteFromStart = length - lengthToCopy;

            // 剩余有多少从头部写
            if (lengthToWriteFromStart > 0) {
                // COPY往头部写
                System.arraycopy(source, offset + lengthToCopy, this.buffer, 0, lengthToWriteFromStart);
                // 更新当前写入指针位置，是从头开始写的
                writePos = lengthToWriteFromStart;
            }
        }

        // 看看现在有多少可读
        int available = available();

        // 写了东西，那么还是要tell一声，如果之前有读的那边阻塞了，就能醒来了
        if (available > 0) {
            // notify wakes one thread waiting in read on this monitor.
            notify();
        }
    }

    /**
     * 丢弃一部分数据
     * @param length 要丢弃的长度
     */
    public synchronized void skip(int length) {
        // 就算想丢弃100但最多只能丢弃现在有的可用数据
        length = Math.min(length, available());
        // 更新一下读的指针位置，多读length，并且有可能读到了尾部，需要回到头部，所以要%最大值
        readPos = (readPos + length) % (capacity + 1);
    }

    /**
     * 写入数据（写入后会调notify告知有数据可读）
     * @param source 要写入的数据
     * @param offset 读取源数据的偏移值
     * @param length 要写入的长度
     * @return 返回实际写入的长度
     */
    protected synchronized int write(Object source, int offset, int length) {
        // 就算想写长度100但最多只能写空闲的，所以这里要求一个最小值
        length = Math.min(length, free());

        // A full buffer gives length 0 here; copyIn then copies nothing and only notifies if data
        // is already waiting.
        copyIn(source, offset, length);

        // The caller learns how much was accepted; the rest of the source is not queued.
        return length;
    }

    /**
     * 覆盖写入，空间不够时老的数据就要被覆盖掉了
     * @param source 数据源
     * @param offset 读取源数据的偏移值
     * @param length 要写入的长度
     */
    protected synchronized void overwrite(Object source, int offset, int length) {
        // 看看还空闲多少
        int free = free();

        // 如果想写入的长度能直接装下那么直接copy进来就好
        if (length <= free) {
            // Fits without loss, so this behaves like write.
            copyIn(source, offset, length);
            return;
        }

        // 想写入的长度装不下了
        // 但是如果长度小于最大容量的话，那么可以丢弃一部分老数据腾出空间
        if (length < capacity) {
            // 丢掉要写入大小-空闲大小这么多的老数据
            skip(length - free);
            // skip(length - free) advances readPos so that exactly length slots become free; e.g.
            // capacity 7 with 5 queued (free 2) and length 4 drops the 2 oldest elements.
            copyIn(source, offset, length);
            return;
        }

        // 想写数据比buffer的容量还要大，那么可以都丢弃了，只保留最后面的capacity个数据
        if (closed) {
            // A closed buffer discards even this full-replace write.
            return;
        }

        // 比如要写入的数据是 123456789，自己能装7，那么
        // 从源COPY到本地的话就从第 9-7+1=3个开始复制
        System.arraycopy(source, offset + length - capacity, this.buffer, 0, capacity);
        // 读指针归零
        this.readPos = 0;
        // 写指针指向capacity，表示缓冲区已满
        this.writePos = capacity;
        // Wakes a blocked reader, as copyIn does on the other paths.
        notify();
    }

    /**
     * 从现有数据中读一份
     * @param target 目标存储数组
     * @param offset 开始放在目标数组那个位置
     * @param length 要读多少
     * @return 返回实际读的个数，已关闭且没有数据时返回-1
     */
    protected synchronized int read(Object target, int offset, int length) {
        // 没有可读的数据时候，要么关闭了返回-1要么等着数据来了（调用wait）
        while (available() == 0) {
            // Checked inside the loop so that data queued before close is still delivered before
            // -1 is returned.
            if (closed) {
                return -1;
            }

            // wait releases the monitor so writers can run; an interrupt is printed and the loop
            // simply checks again.
            try {
                // 等着，等数据来
                wait();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // 好，有数据可以读了！

        // 最多只能读可读的这么多
        length = Math.min(length, available());

        // 如果没有超尾
        if (readPos <= writePos) {
            // 那直接COPY
            System.arraycopy(this.buffer, readPos, target, offset, length);
            // 更新读指针的偏移量
            readPos += length;
        } else {
            // 如果超尾了

            // 先计算一下当前读指针位置到结尾能读多少
            int lengthToEnd = capacity + 1 - readPos;

            // 想读的length是不是都在结尾能读的范围内？
            int lengthToCopy = Math.min(length, lengthToEnd);

            // copy到目标数组指定的位置这么多个长度
            System.arraycopy(this.buffer, readPos, target, offset, lengthToCopy);

            // readPos更新，+=lengthToCopy
            readPos = (readPos + lengthToCopy) % (capacity + 1);

            // 有没有没读完的继续从头开始读？length-lengthToCopy就是要从开头读的了
            int lengthToEndFromStart = length - lengthToCopy;

            // Wrap example: capacity 7, readPos 6, writePos 2, length 4 reads slots 6 and 7, then
            // 0 and 1, leaving readPos at 2.
            if (lengthToEndFromStart > 0) {
                // 如果确实从头继续读，那么COPY再来
                System.arraycopy(this.buffer, 0, target, offset + lengthToCopy, lengthToEndFromStart);
                // readPos还是要被更新的，就是从头读，位置就是这么多
                readPos = lengthToEndFromStart;
            }
        }

        // 如果两个指针相等的话，就reset就是都归0
        if (readPos == writePos) {
            // Once drained, both positions go back to 0 so the next write starts at slot 0.
            reset();
        }

        // 返回最终确实读了多少
        return length;
    }

    /**
     * 所有指针归零（恢复到刚new出来的样子）
     */
    public synchronized void reset() {
        // Leaves closed unchanged and discards any unread data, because equal positions count as
        // empty.
        writePos = 0;
        readPos = 0;
    }

    /**
     * 关闭掉这个流，之后的写入都会被丢弃，读完剩余数据后返回-1，如果有等着读的，就醒来吧
     */
    public synchronized void close() {
        // A reader woken here finds no data and closed set, so it returns -1.
        closed = true;
        notify();
    }
}
