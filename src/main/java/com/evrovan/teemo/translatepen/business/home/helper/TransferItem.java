/*
 * Snapshot of one recording's transfer state, built from a session row or copied with a new
 * status, position and progress.
 */
package com.evrovan.teemo.translatepen.business.home.helper;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.evrovan.teemo.bluetooth.PenModelHelper;
import com.evrovan.teemo.translatepen.bean.PoiJson;
import com.evrovan.teemo.translatepen.room.RecordType;
import com.evrovan.teemo.translatepen.room.TransferRelatedSessionData;

public class TransferItem {
    public final int remoteId;
    public final String title;
    public final String location;
    public final int duration;
    @NonNull
    public final TransferStatus status;
    public final int index;
    public final long size;
    public final RecordType recordType;
    public final float progress;
    public final String userId;
    /**
     * One shared Gson parser for the address JSON of every item.
     */
    private static Gson gson = new Gson();

    public TransferItem(int remoteId, String userId, String title, String location, int duration, @NonNull TransferStatus status, int index, long size, RecordType recordType, float progress) {
        this.remoteId = remoteId;
        this.userId = userId;
        this.title = title;
        this.location = location;
        this.duration = duration;
        this.status = status;
        this.index = index;
        this.size = size;
        this.recordType = recordType;
        this.progress = progress;
    }

    /**
     * The address JSON is parsed for its place name; an empty address, a parse error or any other
     * exception leaves the location as an empty string. Duration is divided by 1000 with integer
     * division, so 125400 gives 125, and null gives 0.
     */
    public static TransferItem fromSessionData(TransferRelatedSessionData item, TransferStatus status, int index, float progress) {
        String address = "";
        Log.d("duration", "transferItem length " + item.getLength());
        Log.d("duration", "transferItem duration " + item.getDuration());
        Log.d("duration", "transferItem isC1Max " + PenModelHelper.INSTANCE.isModel524(item.getSn()));
        try {
            if (!TextUtils.isEmpty(item.getAddress())) {
                PoiJson addressJson = gson.fromJson(item.getAddress(), PoiJson.class);
                address = addressJson.getName();
            }
        } catch (Exception e) {
        }
        long length = computeLength(item);
        Log.d("duration", "transferItem length " + length);
        return new TransferItem(item.getRemoteId(), item.getUserId(), item.getTitle(), address,
            item.getDuration() == null ? 0 : item.getDuration() / 1000, status, index, length,
                item.getRecordType(), progress);
    }

    /**
     * Keeps id, user, title, location, duration, size and record type, and replaces only status,
     * index and progress.
     */
    public static TransferItem withStatus(TransferItem item, TransferStatus status, int index, float progress) {
        return new TransferItem(item.remoteId, item.userId, item.title, item.location, item.duration, status, index, item.size,
            item.recordType, progress);
    }

    /**
     * Model-524 pens use the stored length directly. For other models the byte count is derived
     * from the duration (null counts as 0) and the pen serial number.
     */
    static long computeLength(TransferRelatedSessionData item) {

        if (PenModelHelper.INSTANCE.isModel524(item.getSn())) {
            return item.getLength();
        }

        return PenModelHelper.INSTANCE.toByteCount(item.getDuration() == null ? 0 : item.getDuration(), item.getSn());
    }


}
