/*
 * Describes one page span through its start, duration, interval and page name. toString prints all
 * four values.
 */
package com.evrovan.plus.model.data;

public class PageData {
    public long start;
    public long duration;
    public long interval;
    public String page;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("PageData$");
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

        builder.append("[page=");
        builder.append(page);
        builder.append("]");

        return builder.toString();
    }
}
