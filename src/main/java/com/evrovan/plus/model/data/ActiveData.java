/*
 * Carries a list of numeric ids. toString reports only how many ids there are, not the ids
 * themselves.
 */
package com.evrovan.plus.model.data;

import java.util.List;

public class ActiveData {
    public List<Long> activeIds;

    public ActiveData() {
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ActiveData$");
        builder.append(hashCode());

        builder.append("[activeSize=");
        // A null list prints as size 0, so the output cannot tell a null list from an empty one.
        builder.append(activeIds == null ? 0 : activeIds.size());
        builder.append("]");

        return builder.toString();
    }
}
