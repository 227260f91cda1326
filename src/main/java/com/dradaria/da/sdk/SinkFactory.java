/*
 * Supplies the EventSink for an SdkCore, always an SdkReporter built around it.
 */
package com.dradaria.da.sdk;

public class SinkFactory {
    public static EventSink createSink(SdkCore instance) {
        return new SdkReporter(instance);
    }
}
