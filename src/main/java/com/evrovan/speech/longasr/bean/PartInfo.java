/*
 * Mutable holder for a part index and a timestamp, set and read through plain accessors with no
 * checks.
 */
package com.evrovan.speech.longasr.bean;

public class PartInfo {
    private int partIndex;
    private long timestamp;
    
    public long getTimestamp() {
        return timestamp;
    }
    
    public int getPartIndex() {
        return partIndex;
    }
    
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
    
    public void setPartIndex(int partIndex) {
        this.partIndex = partIndex;
    }
    
    public void setExtraTime(long endTime) {
    
    }
    
    public void setExtraCount(int extraCount) {
    
    }
}
