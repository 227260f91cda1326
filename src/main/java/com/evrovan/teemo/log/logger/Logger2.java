/*
 * Contract for loggers that take single int-coded events or lists of entries, and that can be
 * flushed.
 */
package com.evrovan.teemo.log.logger;

import java.util.List;

public interface Logger2 {

    void onEvent(int event, String content);

    void onEntries(List<String> entries);

    void flush();
}
