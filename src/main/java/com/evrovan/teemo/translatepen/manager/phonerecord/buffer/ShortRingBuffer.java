/*
 * Narrows the generic ring buffer to short samples, exposing its protected write, overwrite and
 * read with short[] parameters.
 */
package com.evrovan.teemo.translatepen.manager.phonerecord.buffer;

/**
 * 处理short为类型的缓冲流，实现类似InputStream和OutputStream
 */
public class ShortRingBuffer extends RingBuffer2 {
    /**
     * Short.TYPE makes the backing store a primitive short[] of capacity + 1.
     */
    public ShortRingBuffer(int capacity) {
        super(capacity, Short.TYPE);
    }

    /**
     * 写入流数据
     */
    public int write(short[] source, int offset, int length) {
        return super.write(source, offset, length);
    }

    /**
     * 覆盖写入，空间不够时丢弃最老的数据
     */
    public void overwrite(short[] source, int offset, int length) {
        super.overwrite(source, offset, length);
    }

    /**
     * 读流数据
     */
    public int read(short[] target, int offset, int length) {
        return super.read(target, offset, length);
    }
}
