package com.evrovan.teemo.translatepen.manager.phonerecord.io;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {
    /** Closes the stream if there is one; a failure to close is ignored. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}
