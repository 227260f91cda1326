/*
 * Generic envelope that pairs a numeric event type, a timestamp and an app version with a payload
 * of any type. toString lists the identity hash and all four fields, and prints the payload
 * through its own toString, such as the data classes' summaries.
 */
package com.evrovan.plus.model;

public class Event<Data> {
    int type;
    long timestamp;
    String appVersion;
    Data data;

    public Event(int type, long timestamp, String appVersion, Data data) {
        this.type = type;
        this.timestamp = timestamp;
        this.appVersion = appVersion;
        this.data = data;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Event$");
        builder.append(hashCode());

        builder.append("[type=");
        builder.append(type);
        builder.append("]");

        builder.append("[ts=");
        builder.append(timestamp);
        builder.append("]");

        builder.append("[appVer=");
        builder.append(appVersion);
        builder.append("]");

        builder.append("[data=");
        builder.append(data);
        builder.append("]");

        return builder.toString();
    }
}
