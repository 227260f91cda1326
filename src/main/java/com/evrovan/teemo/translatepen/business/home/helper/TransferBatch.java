/*
 * Value holder that groups transfer items under a type, an optional subtype, a title, a count, a
 * timestamp and a pinned flag, all set once in the constructor.
 */
package com.evrovan.teemo.translatepen.business.home.helper;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public class TransferBatch {
    public final TransferType type;
    public final TransferSubType subType;
    public final String title;
    public final List<TransferItem> items = new ArrayList<>();
    public final int count;
    public final long timestamp;
    public final boolean pinned;

    public TransferBatch(@NonNull TransferType type,
                         TransferSubType subType,
                         String title,
                         List<TransferItem> items,
                         int count,
                         long timestamp,
                         boolean pinned) {
        this.type = type;
        this.subType = subType;
        this.title = title;
        this.count = count;
        this.timestamp = timestamp;
        this.pinned = pinned;
        // A null items argument leaves the list empty; otherwise the entries are copied into this
        // object's own list, so later changes to the caller's list do not show here.
        if (items != null) {
            this.items.addAll(items);
        }
    }
}
