/*
 * Mutable holder for a selection's start offset, end offset and selected text, with public fields
 * defaulting to 0, 0 and null.
 */
package com.evrovan.teemo.selectabletextview;

import java.io.Serializable;

/**
 * 用于存放临时数据，或者3个值的传输
 */

public class SelectionInfo implements Serializable {
    public int mStart;
    public int mEnd;
    public String mSelectionContent;

    public SelectionInfo() {
    }

    @Override
    public String toString() {
        return "SelectionInfo(" + "mStart = " + mStart + ",mEnd = " + mEnd + ",mSelectionContent = " + mSelectionContent + ")";
    }
}
