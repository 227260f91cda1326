/*
 * Holds the bytes of a request body along with its content type, and writes them to an output
 * stream.
 */
package com.evrovan.upd.alex.httprequest.c;

import java.io.IOException;
import java.io.OutputStream;

/** A prepared request body of one content type. */
public class HttpBody {
    private final String contentType;
    private byte[] data;

    public HttpBody(String contentType, byte[] data) {
        this.contentType = contentType;
        this.data = data;
    }

    public String getContentType() { return contentType; }

    public void writeTo(OutputStream out) throws IOException { out.write(data); }

    /**
     * Drops the bytes, so writeTo has to be called before release.
     */
    public void release() { data = null; }
}
