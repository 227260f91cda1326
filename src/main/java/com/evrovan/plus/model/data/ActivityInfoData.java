/*
 * Pairs a name with a duration; SessionData holds a list of these. toString prints both values.
 */
package com.evrovan.plus.model.data;

public class ActivityInfoData {
    public String name;
    /**
     * The unit is not fixed here; it must match whatever the producer and reader agree on.
     */
    public long duration;

    public ActivityInfoData(String name, long duration) {
        this.name = name;
        this.duration = duration;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ActivityInfoData$");
        builder.append(hashCode());

        builder.append("[name=");
        builder.append(name);
        builder.append("]");

        builder.append("[duration=");
        builder.append(duration);
        builder.append("]");

        return builder.toString();
    }
}
