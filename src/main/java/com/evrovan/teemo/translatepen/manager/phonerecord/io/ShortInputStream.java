/*
 * Abstract InputStream for reading 16-bit samples. All three byte read methods are final and throw
 * MethodNotAllowedException, so subclasses supply data only through readShorts. The wrapped source
 * is closed on close.
 */
package com.evrovan.teemo.translatepen.manager.phonerecord.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stream of 16-bit samples; byte-oriented reads are not supported, use readShorts instead.
 */
public abstract class ShortInputStream extends InputStream {

    protected final InputStream source;

    protected ShortInputStream(InputStream source) {
        this.source = source;
    }

    final public int read(byte[] b) {
        throw new MethodNotAllowedException("Should not invoke ShortInputStream.read(byte[] b).");
    }

    final public int read(byte[] b, int off, int len) {
        throw new MethodNotAllowedException("Should not invoke ShortInputStream.read(byte[] b, int off, int len).");
    }

    final public int read() {
        throw new MethodNotAllowedException("Should not invoke ShortInputStream.read().");
    }

    /**
     * A subclass that passes a null source must override this method, as ShortSourceStream does.
     */
    public void close() throws IOException {
        source.close();
    }

    abstract public int readShorts(short[] b, int off, int len);

}
