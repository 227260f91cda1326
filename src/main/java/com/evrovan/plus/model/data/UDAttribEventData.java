/*
 * Ties an id to a map of string attributes. toString prints the id and only the number of
 * attributes.
 */
package com.evrovan.plus.model.data;

import java.util.Map;

public class UDAttribEventData {
    public String id;
    public Map<String, String> attribs;

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("UDAttribEventData$");
        builder.append(hashCode());

        builder.append("[id=");
        builder.append(id);
        builder.append("]");

        builder.append("[attribs=");
        // A null map prints as 0, the same as an empty map.
        builder.append(attribs == null ? 0 : attribs.size());
        builder.append("]");

        return builder.toString();
    }
}
