/*
 * Collects request headers by name; adding a name that is already there replaces its value.
 */
package com.evrovan.upd.alex.httprequest.c;

import java.util.HashMap;
import java.util.Map;

public class HttpHeaders2 {
    private final HashMap<String, String> headers = new HashMap<>();

    public void add(String name, String value) { headers.put(name, value); }

    public void addAll(Map<String, String> all) { if (all != null) headers.putAll(all); }

    /**
     * Returns the live map rather than a copy, so the caller's changes reach these headers.
     */
    public HashMap<String, String> getAll() { return headers; }
}
