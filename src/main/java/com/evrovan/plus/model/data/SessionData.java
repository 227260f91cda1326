/*
 * Describes one session through its start, duration and interval, plus the ActivityInfoData
 * entries inside it. toString prints the three numbers and only the number of activities.
 */
package com.evrovan.plus.model.data;

import java.util.List;

public class SessionData {
    public long start;
    public long duration;
    public long interval;
    public List<ActivityInfoData> activities;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("SessionData$");
        builder.append(hashCode());

        builder.append("[start=");
        builder.append(start);
        builder.append("]");

        builder.append("[duration=");
        builder.append(duration);
        builder.append("]");

        builder.append("[interval=");
        builder.append(interval);
        builder.append("]");

        builder.append("[activities=");
        // A null list prints as 0, the same as an empty list.
        builder.append(activities == null ? 0 : activities.size());
        builder.append("]");

        return builder.toString();
    }
}
