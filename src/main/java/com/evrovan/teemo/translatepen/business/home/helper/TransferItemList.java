/*
 * Ordered list of transfer items with lookups by remote id. Reads and removals tolerate bad
 * indexes and unknown ids.
 */
package com.evrovan.teemo.translatepen.business.home.helper;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * A list of transfer items that can also be accessed by their remote id
 * */
class TransferItemList  {
    private final List<TransferItem> items = new ArrayList<>();

    /**
     * appends an item to the list without checking the duplication of id
     * */
    void add(TransferItem item) {
        items.add(item);
    }

    /**
     * Unlike getAt and removeAt, this does not check the index, so ArrayList.set throws
     * IndexOutOfBoundsException when it is out of range.
     */
    void set(TransferItem item, int index) {
        items.set(index, item);
    }

    void removeAt(int index) {
        if (index < 0 || index >= items.size()) return;
        items.remove(index);
    }

    /**
     * An unknown id gives index -1, which removeAt ignores; with duplicate ids only the first is
     * removed.
     */
    void removeById(int id) {
        removeAt(indexOfId(id));
    }

    TransferItem getAt(int index) {
        if (index < 0 || index >= items.size()) return null;
        return items.get(index);
    }

    TransferItem getById(int id) {
        return getAt(indexOfId(id));
    }

     int indexOfId(int id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).remoteId == id) return i;
        }
        return -1;
    }

    void clear() {
        items.clear();
    }

    List<TransferItem> getItems() {
        return new ArrayList<>(items);
    }

    @Nullable
    TransferItem findByStatus(HashSet<TransferStatus> stateSet) {
        for (TransferItem itm : items) {
            if (stateSet.contains(itm.status)) return itm;
        }
        return null;
    }
}
