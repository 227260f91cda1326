/*
 * Records a start value and a map from string names to integer counts. toString prints the start
 * and only the number of entries in the map, not the counts themselves.
 */
package com.evrovan.plus.model.data;

import java.util.Map;

/**
 * 自定义事件数据
 */
public class UDEventData {
    public long start;
    public Map<String, Integer> counts;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("UDEventData$");
        builder.append(hashCode());

        builder.append("[start=");
        builder.append(start);
        builder.append("]");

        builder.append("[counts=");
        // Reports the number of keys, not the sum of the counts; a null map prints as 0.
        builder.append(counts == null ? 0 : counts.size());
        builder.append("]");

        return builder.toString();
    }
}
