/*
 * Declares the persistence that PhoneRecordManager uses. createRecord returns the id that keys a
 * session, and the stored text and segments seed a new service. Later calls save sentences, the
 * title, the language, the final duration and a failure mark.
 */
package com.evrovan.teemo.translatepen.manager.phonerecord;

import java.util.HashMap;
import java.util.List;

public interface PhoneRecordStore {
    long createRecord(String sourceLanguage, String targetLanguage, boolean enablePhone);

    /**
     * 一个完整语句完成时被持久化调用
     */
    void saveSegment(long recordId, HashMap<Long, PhoneRecordManager.SegmentResult> segments, PhoneRecordManager.SegmentResult segmentResult, int sound_tag);

    String getRecordText(long recordId);

    List<PhoneRecordService.OutputOption> getSegments(long recordId);


    void setRecordTitle(long recordId, String text);

    void setRecordLanguage(long recordId, String sourceLanguage);

    void finishRecord(long recordId, long duration, boolean saveDuration);

    void markRecordFailed(long recordId);
}
