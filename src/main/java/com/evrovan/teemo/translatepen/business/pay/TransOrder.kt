/*
 * Order record read from JSON by Gson through the SerializedName keys and passed between Android
 * components as a Parcelable. writeToParcel and the Parcel constructor must handle the fields in
 * the same order with the same types. The nullable RecordSnap and Deduction lists are written as a
 * presence flag, then a size, then each element, and are read back the same way. wrongRecords uses
 * the Parcel string-list helpers, which also carry null.
 */
package com.evrovan.teemo.translatepen.business.pay

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class TransOrder(@SerializedName("order_id")
                      val orderId: String,
                      @SerializedName("status")
                      val status: String,
                      @SerializedName("AudioCount")
                      val audioCount: Int,
                      @SerializedName("total_time")
                      val totalTime: String,
                      @SerializedName("time_need_to_pay")
                      val timeNeedToPay: String,
                      @SerializedName("time_actually_pay")
                      val timeActuallyPay: String,
                      @SerializedName("create_time")
                      val createTime: String,
                      @SerializedName("pay_time")
                      val payTime: String,
                      @SerializedName("expired_time")
                      val expiredTime: String,
                      @SerializedName("wrong_records")
                      val wrongRecords: List<String>?,
                      @SerializedName("record_snaps")
                      val recordSnaps: List<RecordSnap>?,
                      @SerializedName("close_reason")
                      val closeReason: String?,
                      @SerializedName("deduction_infos")
                      val deductionInfos: List<Deduction>?) : Parcelable {


    /**
     * Reads the values in exactly the order writeToParcel writes them. A field added to one method
     * must go at the same position in the other, or every later read gets the wrong value.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.createStringArrayList(),
            parcel.run {
                // A flag of 0 gives a null list. Otherwise a size follows, so two snaps are stored
                // as 1, 2, snap, snap.
                if (readInt() != 0) {
                    val size = readInt()
                    ArrayList<RecordSnap>(size).apply {
                        repeat(size) {
                            // Each element is read from the same parcel, which moves its read
                            // position forward for the next element.
                            add(RecordSnap.CREATOR.createFromParcel(parcel))
                        }
                    }
                } else {
                    null
                }
            },
            parcel.readString(),
            parcel.run {
                if (readInt() != 0) {
                    val size = readInt()
                    ArrayList<Deduction>(size).apply {
                        repeat(size) {
                            add(Deduction.CREATOR.createFromParcel(parcel))
                        }
                    }
                } else {
                    null
                }
            })

    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(orderId)
        parcel.writeString(status)
        parcel.writeInt(audioCount)
        parcel.writeString(totalTime)
        parcel.writeString(timeNeedToPay)
        parcel.writeString(timeActuallyPay)
        parcel.writeString(createTime)
        parcel.writeString(payTime)
        parcel.writeString(expiredTime)
        // writeStringList records a null list as length -1, and createStringArrayList turns that
        // back into null.
        parcel.writeStringList(wrongRecords)
        // Writes the presence flag and then the size that the constructor reads back.
        if (recordSnaps == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(recordSnaps.size)
            // Each snap writes its own fields inline with flags 0, right after the size.
            recordSnaps.forEach { it.writeToParcel(parcel, 0) }
        }
        parcel.writeString(closeReason)
        // Uses the same flag, size and elements layout as recordSnaps.
        if (deductionInfos == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(deductionInfos.size)
            deductionInfos.forEach { it.writeToParcel(parcel, 0) }
        }
    }

    /**
     * Naming the companion CREATOR exposes the static CREATOR field that Android looks up to
     * rebuild a TransOrder.
     */
    companion object CREATOR : Parcelable.Creator<TransOrder> {
        override fun createFromParcel(parcel: Parcel): TransOrder {
            return TransOrder(parcel)
        }

        /**
         * Returns an array of the requested size filled with nulls.
         */
        override fun newArray(size: Int): Array<TransOrder?> {
            return arrayOfNulls(size)
        }
    }
}
