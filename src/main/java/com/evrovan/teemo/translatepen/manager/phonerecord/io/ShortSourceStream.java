/*
 * Adapts a ShortRingBuffer to ShortInputStream, sending readShorts and close straight to the
 * buffer.
 */
package com.evrovan.teemo.translatepen.manager.phonerecord.io;

import com.evrovan.teemo.translatepen.manager.phonerecord.buffer.ShortRingBuffer;

public class ShortSourceStream extends ShortInputStream {

    private ShortRingBuffer shortSource;

    public ShortSourceStream(ShortRingBuffer shortSource) {
        // No wrapped stream exists, so the base class source stays null and close is overridden
        // below.
        super(null);
        this.shortSource = shortSource;
    }

    @Override
    public int readShorts(short[] b, int off, int len) {
        return shortSource.read(b, off, len);
    }

    @Override
    public void close() {
        shortSource.close();
    }

}
