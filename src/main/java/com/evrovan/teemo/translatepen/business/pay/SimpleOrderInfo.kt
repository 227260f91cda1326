/*
 * Holds one transcription order in a form that can be passed between Android components as a
 * Parcelable. The secondary constructor builds it from a server order and the response status.
 * writeToParcel and ParcelCreator must write and read the same fields in the same order.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.os.Parcel
import android.os.Parcelable
import android.os.SystemClock

/**
 * Parcelable snapshot of a transcription order. Times are parsed through PayErrorMessages, and the expiry
 * is kept on the elapsedRealtime clock.
 */
class SimpleOrderInfo(val orderId: String,
                      val date: Long,
                      val durationInSec: Long,
                      val timeNeedToPay: Long,
                      val timeActuallyPay: Long,
                      val expiredElapsedTime: Long,
                      val audioCount: Int,
                      var orderState: String,
                      val recordSnaps: List<RecordSnap>,
                      private val failRecordIds: List<String>,
                      private val statusCode: String): Parcelable {
    /**
     * The expiry becomes time remaining: the server's current time is subtracted from the order's
     * expiry, and the result is added to elapsedRealtime. For example, expiry 1_000_000, server
     * time 940_000 and elapsedRealtime 5_000 give 65_000. elapsedRealtime restarts on reboot, so
     * the value holds only within one boot. Null snapshot or wrong-record lists become empty
     * lists.
     */
    constructor(transOrder: TransOrder, status: ResponseStatus):
            this(transOrder.orderId,
                 PayErrorMessages.parseLiteralTime(transOrder.createTime),
                 PayErrorMessages.parseSeconds(transOrder.totalTime),
                 PayErrorMessages.parseSeconds(transOrder.timeNeedToPay),
                 PayErrorMessages.parseSeconds(transOrder.timeActuallyPay),
                 SystemClock.elapsedRealtime() + (PayErrorMessages.parseLiteralTime(transOrder.expiredTime) - PayErrorMessages.parseLiteralTime(status.currentTime)),
                 transOrder.audioCount,
                 transOrder.status,
                 transOrder.recordSnaps ?: ArrayList(),
                 transOrder.wrongRecords ?: ArrayList(),
                 status.code)

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(orderId)
        parcel.writeLong(date)
        parcel.writeLong(durationInSec)
        parcel.writeLong(timeNeedToPay)
        parcel.writeLong(timeActuallyPay)
        parcel.writeLong(expiredElapsedTime)
        parcel.writeInt(audioCount)
        parcel.writeString(orderState)
        // Record snapshots go out as a count followed by each snapshot's own fields, with no type
        // marker, so the reader must call RecordSnap.CREATOR exactly that many times.
        with(recordSnaps) {
            parcel.writeInt(size)
            forEach { it.writeToParcel(parcel, 0) }
        }
        parcel.writeStringList(failRecordIds)
        parcel.writeString(statusCode)
    }

    companion object {
        @JvmField final val CREATOR: Parcelable.Creator<SimpleOrderInfo> = ParcelCreator()

    }

    class ParcelCreator : Parcelable.Creator<SimpleOrderInfo> {
        override fun createFromParcel(source: Parcel): SimpleOrderInfo {
            val orderId = source.readString()
            val date = source.readLong()
            val duration = source.readLong()
            val needToPay = source.readLong()
            val actuallyPay = source.readLong()
            val expiredTime = source.readLong()
            val audioCount = source.readInt()
            val orderState = source.readString()
            // A size of 0 makes 1..0 an empty range, so no snapshot is read and the string list
            // that follows still lines up.
            val size = source.readInt()
            val recordSnaps = ArrayList<RecordSnap>(size).also {
                for (i in 1..size) {
                    it.add(RecordSnap.CREATOR.createFromParcel(source))
                }
            }
            val failRecordIds = source.createStringArrayList()
            val statusCode = source.readString()

            return SimpleOrderInfo(orderId, date, duration, needToPay, actuallyPay, expiredTime, audioCount,
                    orderState, recordSnaps, failRecordIds, statusCode)
        }

        override fun newArray(size: Int) = arrayOfNulls<SimpleOrderInfo?>(size)
    }

}
