/*
 * Contract for a destination that accepts named JSON events and flushes them.
 */
package com.dradaria.da.sdk;

import org.json.JSONObject;

public interface EventSink {
    public void send(String what, JSONObject data);

    public void flush();
}
