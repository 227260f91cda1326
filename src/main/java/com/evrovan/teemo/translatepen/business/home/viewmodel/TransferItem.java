/*
 * Immutable snapshot of one transfer batch: item counts, status, error code, kind and remaining
 * seconds. It turns itself into localized titles and descriptions for a bar and a list view.
 * getTitle, getListTitle and getListDescription dispatch on type, and the hardware title also
 * dispatches on subType. Each branch then picks a string by transferStatus: Pause and Running/Wait
 * get progress strings, and every other status falls to a per-type error description keyed by
 * errorCode. In those error descriptions, an isList flag chooses the shorter list wording.
 * canRebind and requiresReplace compare two snapshots so the bar view can decide whether to redraw
 * the entry or swap it.
 */
package com.evrovan.teemo.translatepen.business.home.viewmodel;

import android.content.Context;
import android.support.annotation.NonNull;

import com.evrovan.teemo.translatepen.R;
import com.evrovan.teemo.translatepen.business.home.helper.TransferStatus;
import com.evrovan.teemo.translatepen.business.home.helper.TransferSubType;
import com.evrovan.teemo.translatepen.business.home.helper.TransferType;
import com.evrovan.teemo.translatepen.business.home.view.BarGroupView;

import java.util.Objects;

/**
 *  传输条目
 */
public class TransferItem extends BarGroupView.BarData {

    /**
     * Number of items in the batch. As built by TransferStatesViewModel.handleControllerState,
     * stopCount counts the stopped items and errorCount counts the stopped items with a nonzero
     * index, so errorCount <= stopCount <= totalCount.
     */
    public final int totalCount;
    public final int stopCount;
    public final int errorCount;
    /**
     * Batch-level code chosen by the view model, where 0 means no item carried a nonzero index.
     * The three error-description methods switch on it.
     */
    public final int errorCode;
    public final TransferStatus transferStatus;
    public final TransferType type;
    public final TransferSubType subType;
    /**
     * Remaining time in seconds, since formatRemainingTime divides it by 60, 3600 and 86400. The
     * view model fills it from the batch timestamp, and a value of zero or less suppresses the
     * time text in both hardware descriptions.
     */
    public final long estimatedRemainingTime;
    /**
     * Also passed to the BarData superclass. The view model uses it as the key when finding,
     * replacing or removing this entry.
     */
    public final String sourceId;
    public TransferItem(int totalCount, int stopCount, int errorCount, int errorCode, TransferStatus transferStatus, TransferType type,TransferSubType subType, long estimatedRemainingTime, String sourceId) {
        super(sourceId);
        this.totalCount = totalCount;
        this.stopCount = stopCount;
        this.errorCount = errorCount;
        this.errorCode = errorCode;
        this.transferStatus = transferStatus;
        this.type = type;
        this.subType = subType;
        this.estimatedRemainingTime = estimatedRemainingTime;
        this.sourceId = sourceId;
    }

    /**
     * Hardware titles depend on the connection subType, and cloud titles show a 1-based
     * current/total counter. A type outside the three cases yields an empty string.
     */
    public String getTitle(Context context) {

        switch (type) {
            case Hardware:
                return getHardwareTitle(context);
            case DownloadFromCloud:
                return getDownloadTitle(context);
            case UploadToCloud:
                return getUploadTitle(context);
            default:
                return "";
        }
    }

    /**
     * Returns text only for hardware transfers; cloud transfers, and any hardware status not
     * handled below, get an empty string. For Pause it passes the stopped and remaining counts:
     * with 3 of 10 stopped, it passes 3 and 7.
     */
    public String getDescription(Context context) {
        if (type == TransferType.Hardware) {
            if (transferStatus == TransferStatus.Running
                    || transferStatus == TransferStatus.Wait) {
                // An estimate of zero or less produces no running text at all, rather than showing
                // zero seconds.
                if (estimatedRemainingTime > 0) {
                    return context.getString(R.string.transfer_hardware_desc_running, formatRemainingTime(context));
                }
                return "";
            } else if (transferStatus == TransferStatus.Pause) {
                return context.getString(R.string.transfer_hardware_desc_pause, stopCount, totalCount - stopCount);
            } else if (transferStatus == TransferStatus.Stopped) {
                // Only error code 2 gets a stopped description here; any other stopped code falls
                // through to the empty string.
                if (errorCode == 2) {
                    return context.getString(R.string.transfer_error_desc_hardware_disconnect_content, errorCount);
                }
            }
        }

        return "";
    }

    /**
     * Fixed heading per transfer kind, independent of status and counts.
     */
    public String getListTitle(Context context) {

        switch (type) {
            case Hardware:
                return context.getString(R.string.transfer_list_hardware_title);
            case DownloadFromCloud:
                return context.getString(R.string.transfer_list_download_title);
            case UploadToCloud:
                return context.getString(R.string.transfer_list_upload_title);
            default:
                return "";
        }
    }

    /**
     * Splits the seconds into days, hours, minutes and seconds, and prints only from the largest
     * nonzero unit down. For example, 3725 prints 1 hour 2 minutes 5 seconds, 65 prints 1 minute 5
     * seconds, and 0 prints 0 seconds. Numbers and unit strings are joined with no separator.
     */
    public String formatRemainingTime(Context context) {

        long remainingTime = this.estimatedRemainingTime;
        long day = remainingTime / (24 * 3600);

        remainingTime = remainingTime % (24 * 3600);
        long hour = remainingTime / 3600;

        remainingTime = remainingTime % 3600;
        long minute = remainingTime / 60;

        remainingTime = remainingTime % 60;
        long second = remainingTime;

        // With a day or more, the two Bluetooth subtypes show a fixed over-one-day text. Every
        // other subtype folds days into hours, so 90061 (1 day, 1 hour, 1 minute, 1 second) prints
        // 25 hours, 1 minute, 1 second.
        if (day > 0) {
            if (subType == TransferSubType.BluetoothAndWifiAvailable || subType == TransferSubType.Bluetooth) {
                return context.getString(R.string.greater_than_1_day);
            } else {
                hour = day * 24 + hour;
                return "" + hour + context.getString(R.string.hour) + minute + context.getString(R.string.minute) + second + context.getString(R.string.second);
            }
        }

        if (hour > 0) {
            return "" + hour + context.getString(R.string.hour) + minute + context.getString(R.string.minute) + second + context.getString(R.string.second);
        }

        if (minute > 0) {
            return "" + minute + context.getString(R.string.minute) + second + context.getString(R.string.second);
        }

        return "" + second + context.getString(R.string.second);
    }

    /**
     * Uses the same status split as the titles, but passes isList true so that error cases get the
     * shorter list strings. A type outside the three cases falls out of the switch to an empty
     * string.
     */
    public String getListDescription(Context context) {
        switch (type) {
            case Hardware:

                return getHardwareListDescription(context);
            case DownloadFromCloud:

                return  getDownloadListDescription(context);
            case UploadToCloud:

                return getUploadListDescription(context);
        }
        return "";
    }

    private String getUploadListDescription(Context context) {
        // The 1-based index of the item now in progress. With 3 of 10 stopped, the running text
        // shows 4 of 10, while the paused list text shows the 3 already stopped.
        int current = stopCount + 1;
        if (TransferStatus.Pause == transferStatus) {
            return context.getString(R.string.transfer_list_upload_pause, stopCount, totalCount);
        } else if (TransferStatus.Running == transferStatus
                || TransferStatus.Wait == transferStatus) {
            return context.getString(R.string.transfer_list_upload_running, current, totalCount);
        } else  {
            // Stopped, and any status other than Pause, Running or Wait, is reported through the
            // error description.
            return getUploadErrorDescription(context, true);
        }
    }

    private String getDownloadListDescription(Context context) {
        int current = stopCount + 1;
        if (TransferStatus.Pause == transferStatus) {
            return context.getString(R.string.transfer_list_download_pause, stopCount, totalCount);
        } else if (TransferStatus.Running == transferStatus
                || TransferStatus.Wait == transferStatus) {
            return context.getString(R.string.transfer_list_download_running, current, totalCount);
        } else {
            return getDownloadErrorDescription(context, true);
        }
    }

    private String getHardwareListDescription(Context context) {
        int current = stopCount + 1;
        if (TransferStatus.Pause == transferStatus) {
            return context.getString(R.string.transfer_list_hardware_pause, stopCount, totalCount);
        } else if (TransferStatus.Running == transferStatus
                || TransferStatus.Wait == transferStatus) {

            // The hardware list string always takes a time argument, so an empty string is passed
            // when the estimate is not positive.
            String timeDesc = estimatedRemainingTime > 0 ? formatRemainingTime(context) : "";
            return context.getString(R.string.transfer_list_hardware_running, current, totalCount, timeDesc);
        } else {
            return getHardwareErrorDescription(context, true);
        }
    }

    /**
     * Wifi and WifiAndBluetoothAvailable select the Wi-Fi title; Bluetooth and
     * BluetoothAndWifiAvailable select the Bluetooth title. Any other value, including null,
     * selects the OTG title.
     */
    private String getHardwareTitle(Context context) {
        if (subType == TransferSubType.Wifi || subType == TransferSubType.WifiAndBluetoothAvailable) {
            return getHardwareWifiTitle(context);
        } else if (subType == TransferSubType.Bluetooth || subType == TransferSubType.BluetoothAndWifiAvailable){
            return getHardwareBluetoothTitle(context);
        } else {
            return getHardwareOtgTitle(context);
        }
    }

    /**
     * Unlike the list text, both the paused and the running titles show the 1-based current index.
     */
    private String getDownloadTitle(Context context) {

        int current = stopCount + 1;
        if (TransferStatus.Pause == transferStatus) {
            return context.getString(R.string.transfer_download_title_pause, current, totalCount);
        } else if (TransferStatus.Running == transferStatus
                || TransferStatus.Wait == transferStatus) {
            return context.getString(R.string.transfer_download_title_running, current, totalCount);
        } else {
            return getDownloadErrorDescription(context, false);
        }
    }

    private String getUploadTitle(Context context) {
        int current = stopCount + 1;
        if (TransferStatus.Pause == transferStatus) {
            return context.getString(R.string.transfer_upload_title_pause, current, totalCount);
        } else if (TransferStatus.Running == transferStatus
                || TransferStatus.Wait == transferStatus) {

            return context.getString(R.string.transfer_upload_title_running, current, totalCount);
        } else {
            return getUploadErrorDescription(context, false);
        }
    }

    private String getHardwareWifiTitle(Context context) {
        int current = stopCount + 1;
        if (TransferStatus.Pause == transferStatus) {
            return context.getString(R.string.transfer_hardware_wifi_title_pause, current, totalCount);
        } else if (TransferStatus.Running == transferStatus
                || TransferStatus.Wait == transferStatus) {

            return context.getString(R.string.transfer_hardware_wifi_title_running, current, totalCount);
        } else {
            return getHardwareErrorDescription(context, false);
        }
    }

    private String getHardwareBluetoothTitle(Context context) {
        int current = stopCount + 1;
        if (TransferStatus.Pause == transferStatus) {
            return context.getString(R.string.transfer_hardware_bluetooth_title_pause, current, totalCount);
        } else if (TransferStatus.Running == transferStatus
                || TransferStatus.Wait == transferStatus) {

            return context.getString(R.string.transfer_hardware_bluetooth_title_running, current, totalCount);
        } else {
            return getHardwareErrorDescription(context, false);
        }
    }

    private String getHardwareOtgTitle(Context context) {
        int current = stopCount + 1;
        if (TransferStatus.Pause == transferStatus) {
            return context.getString(R.string.transfer_hardware_otg_title_pause, current, totalCount);
        } else if (TransferStatus.Running == transferStatus
                || TransferStatus.Wait == transferStatus) {

            return context.getString(R.string.transfer_hardware_otg_title_running, current, totalCount);
        } else {
            return getHardwareErrorDescription(context, false);
        }
    }

    /**
     * Codes 0, 1 and 3 map to fixed strings. isList changes only code 2 and unknown codes: the
     * list variant shows just the error count. The full variant and code 5 pass the succeeded
     * count, total and error count, so 10 items with 2 errors gives 8, 10, 2.
     */
    private String getHardwareErrorDescription(Context context, boolean isList) {
        switch (errorCode) {
            case 0:
                return context.getString(R.string.transfer_finish_hardware_without_error);
            case 1:
                return context.getString(R.string.transfer_error_desc_hardware_u_disk_mode);
            case 2:
                if (isList) {
                    return context.getString(R.string.transfer_error_list_desc_hardware_gen, errorCount);
                } else {
                    return context.getString(R.string.transfer_error_desc_hardware_disconnect);
                }
            case 3:
                return context.getString(R.string.transfer_error_desc_hardware_disk_full);
            case 5:
                return context.getString(R.string.transfer_error_desc_hardware_part_fail, totalCount - errorCount, totalCount, errorCount);
            default:
                return isList ? context.getString(R.string.transfer_error_list_desc_hardware_gen, errorCount) : context.getString(R.string.transfer_error_desc_hardware_gen, totalCount - errorCount, totalCount, errorCount);
        }
    }

    /**
     * Upload recognizes only codes 0 and 6. Any other code gets the generic text, whose full form
     * passes the succeeded and failed counts without the total (10 items, 2 errors gives 8 and 2).
     */
    private String getUploadErrorDescription(Context context, boolean isList) {
        switch (errorCode) {
            case 0:
                return context.getString(R.string.transfer_finish_upload_without_error);
            case 6:
                return context.getString(R.string.transfer_error_desc_upload_full);
            default:
                return isList? context.getString(R.string.transfer_error_list_desc_upload_gen, errorCount): context.getString(R.string.transfer_error_desc_upload_gen, totalCount - errorCount, errorCount);
        }
    }

    /**
     * Download recognizes codes 0, 3 and 5. Unlike the hardware variant, code 5 passes the 1-based
     * current index (stopCount + 1) instead of the succeeded count.
     */
    private String getDownloadErrorDescription(Context context, boolean isList) {
        switch (errorCode) {
            case 0:
                return context.getString(R.string.transfer_finish_download_without_error);
            case 3:
                return context.getString(R.string.transfer_error_desc_download_disk_full);
            case 5:
                return context.getString(R.string.transfer_error_desc_download_part_fail, stopCount + 1, totalCount, errorCount);

            default:
                return isList ? context.getString(R.string.transfer_error_list_desc_download_gen, errorCount) : context.getString(R.string.transfer_error_desc_download_gen, totalCount - errorCount, errorCount);
        }
    }

    /**
     * Lists every field for log output; the view model's network-change logging prints items
     * through string concatenation.
     */
    @Override
    public String toString() {
        return "TransferMessage{" +
                "totalCount=" + totalCount +
                ", stopCount=" + stopCount +
                ", errorCount=" + errorCount +
                ", errorCode=" + errorCode +
                ", transferStatus=" + transferStatus +
                ", type=" + type +
                ", subType=" + subType +
                ", estimatedRemainingTime=" + estimatedRemainingTime +
                ", sourceId='" + sourceId + '\'' +
                '}';
    }

    /**
     * Returns true when any field differs between the two entries, and false for identical
     * snapshots. The cast is unchecked, so passing a BarData that is not a TransferItem throws
     * ClassCastException.
     */
    @Override
    public boolean canRebind(@NonNull BarGroupView.BarData that) {
        TransferItem thatMessage = (TransferItem) that;

        return  thatMessage.totalCount != this.totalCount
                || thatMessage.stopCount != this.stopCount
                || thatMessage.errorCount != this.errorCount
                || thatMessage.errorCode != this.errorCode
                || thatMessage.transferStatus != this.transferStatus
                || thatMessage.type != this.type
                || thatMessage.subType != this.subType
                || thatMessage.estimatedRemainingTime != this.estimatedRemainingTime
                || !Objects.equals(thatMessage.sourceId, this.sourceId);
    }

    /**
     * Returns true only when the status changes into or out of Stopped, such as Running to Stopped
     * or Stopped to Pause. Running to Pause, and any unchanged status, return false.
     */
    @Override
    public boolean requiresReplace(@NonNull BarGroupView.BarData that) {
        TransferItem thatMessage = (TransferItem) that;

        if (thatMessage.transferStatus != this.transferStatus) {
            if (thatMessage.transferStatus == TransferStatus.Stopped
                    || this.transferStatus == TransferStatus.Stopped) {

                return true;
            }
        }

        return false;
    }
}
