/*
 * A circular store of samples. head marks the oldest element and length counts how many follow it,
 * so writing starts at (head + length) % capacity, and only clear sets both back to zero. Every
 * public call ends in put, get or skipRead, which are synchronized and share that state under the
 * object's lock. put and get call skipRead while they already hold it. Arrays passed in must have
 * the element type chosen by the constructor, because System.arraycopy throws on a mismatch.
 */
package com.evrovan.speech.longasr.util;

/**
 * Fixed-capacity FIFO of byte or short samples (the type is fixed by the constructor). write stores
 * what fits, overWrite drops the oldest to keep the newest, read/peek/skipRead take from the front.
 */
public class RingBuffer {
    private final Object buf;
    private final int capacity;
    private int head, length;

    /**
     * The second argument only selects this overload, and with it the element type; its value is
     * never read.
     */
    public RingBuffer(int size, byte type) {
        buf = new byte[size];
        capacity = size;
    }

    public RingBuffer(int size, short type) {
        buf = new short[size];
        capacity = size;
    }

    public synchronized int getLength() { return length; }

    public synchronized void clear() { head = length = 0; }

    public int write(byte[] data, int offset, int size) { return put(data, offset, size, false); }

    public int write(short[] data, int offset, int size) { return put(data, offset, size, false); }

    public int overWrite(byte[] data, int offset, int size) { return put(data, offset, size, true); }

    public int overWrite(short[] data, int offset, int size) { return put(data, offset, size, true); }

    public int read(byte[] data, int offset, int size) { return get(data, offset, size, true); }

    public int read(short[] data, int offset, int size) { return get(data, offset, size, true); }

    public int peek(byte[] data, int offset, int size) { return get(data, offset, size, false); }

    public int peek(short[] data, int offset, int size) { return get(data, offset, size, false); }

    public synchronized int skipRead(int size) {
        // Clamps the request to the range 0 to length. put passes a negative number here when
        // there is still room, and that removes nothing.
        size = Math.max(0, Math.min(size, length));
        if (size > 0) {
            head = (head + size) % capacity;
            length -= size;
        }
        return size;
    }

    private synchronized int put(Object data, int offset, int size, boolean overwrite) {
        if (overwrite) {
            // Example with capacity 8 holding 6: writing 5 drops the 3 oldest and then stores all
            // 5. Writing 12 keeps the last 8 of the input and empties the buffer before storing
            // them.
            if (size > capacity) {
                offset += size - capacity;
                size = capacity;
            }
            skipRead(length + size - capacity);
        } else {
            size = Math.min(size, capacity - length);
        }
        if (size <= 0) return 0;
        int tail = (head + length) % capacity, first = Math.min(size, capacity - tail);
        System.arraycopy(data, offset, buf, tail, first);
        System.arraycopy(data, offset + first, buf, 0, size - first);
        length += size;
        return size;
    }

    private synchronized int get(Object data, int offset, int size, boolean consume) {
        size = Math.min(size, length);
        if (size <= 0) return 0;
        // Example with capacity 8 and head 6: reading 5 copies 2 from positions 6 and 7, then 3
        // from positions 0 to 2.
        int first = Math.min(size, capacity - head);
        System.arraycopy(buf, head, data, offset, first);
        System.arraycopy(buf, 0, data, offset + first, size - first);
        if (consume) skipRead(size);
        return size;
    }
}
