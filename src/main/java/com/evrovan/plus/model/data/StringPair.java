/*
 * Key and value pair of strings, exposed read-only through getters.
 */
package com.evrovan.plus.model.data;

public class StringPair {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
