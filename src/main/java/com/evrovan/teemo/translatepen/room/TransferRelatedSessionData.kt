/*
 * Holds one session record's fields and lets Android pass them between components as a Parcelable.
 * writeToParcel flattens the fields into a Parcel in a fixed order, storing enums by constant name
 * and the nullable duration behind a presence flag. CREATOR.createFromParcel reads them back in
 * exactly that order and rebuilds the object through the constructor, so the write order and the
 * constructor's argument order must stay in step.
 */
package com.evrovan.teemo.translatepen.room

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.evrovan.teemo.translatepen.App

@Keep
data class TransferRelatedSessionData(
        var recordType: RecordType = RecordType.Common,
        var sn: String?,
        var length: Int = 0,    //会话时长
        var syncStatus: SyncStatus, // 同步
        var userId: String? = App.instance?.userId,
        var remoteId: Int,
        var title: String,
        var timestamp: Long,
        var frontStatus: FrontStatus = FrontStatus.Created,
        var duration: Int? = null,
        var address: String = "",
        var storageStatus: StorageStatus = StorageStatus.Create,
        var cloudSyncStatus: CloudSyncStatus = CloudSyncStatus.Created,
        var localStatus : Int = 0,
        var isDamage: Int = 0,  //1损坏 
        var id: String
) : Parcelable {
        /**
         * A Parcel stores no field names, so these writes must follow the constructor's parameter
         * order one for one; moving or dropping a write shifts every later read in
         * createFromParcel onto the wrong field.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
                // Enums are written as their name strings, so renaming a constant makes valueOf
                // throw IllegalArgumentException when an older parcel is read.
                parcel.writeString(recordType.name)
                parcel.writeString(sn)
                parcel.writeInt(length)
                parcel.writeString(syncStatus.name)
                parcel.writeString(userId)
                parcel.writeInt(remoteId)
                parcel.writeString(title)
                parcel.writeLong(timestamp)
                parcel.writeString(frontStatus.name)
                // A null duration writes only the flag 0; a duration of 45 writes 1 then 45, so
                // the reader knows whether a second int follows.
                duration?.let { parcel.writeInt(1); parcel.writeInt(it) } ?: parcel.writeInt(0)
                parcel.writeString(address)
                parcel.writeString(storageStatus.name)
                parcel.writeString(cloudSyncStatus.name)
                parcel.writeInt(localStatus)
                parcel.writeInt(isDamage)
                parcel.writeString(id)
        }

        /**
         * Returns 0 because none of the written values is a file descriptor.
         */
        override fun describeContents(): Int {
                return 0
        }

        companion object {
                @JvmField
                val CREATOR = object : Parcelable.Creator<TransferRelatedSessionData> {
                        // sn and userId are read without !! because they may hold null, while
                        // title, address and id use !! and throw if a null string is read.
                        override fun createFromParcel(parcel: Parcel) =
                                TransferRelatedSessionData(
                                        RecordType.valueOf(parcel.readString()!!),
                                        parcel.readString(),
                                        parcel.readInt(),
                                        SyncStatus.valueOf(parcel.readString()!!),
                                        parcel.readString(),
                                        parcel.readInt(),
                                        parcel.readString()!!,
                                        parcel.readLong(),
                                        FrontStatus.valueOf(parcel.readString()!!),
                                        if (parcel.readInt() != 0) {
                                                // The int is read only when the presence flag is
                                                // non-zero, which matches the extra int written for
                                                // a non-null duration.
                                                parcel.readInt()
                                        } else {
                                                null
                                        },
                                        parcel.readString()!!,
                                        StorageStatus.valueOf(parcel.readString()!!),
                                        CloudSyncStatus.valueOf(parcel.readString()!!),
                                        parcel.readInt(),
                                        parcel.readInt(),
                                        parcel.readString()!!
                                )
                        // Supplies an empty array of the requested size for the Parcelable
                        // framework to fill.
                        override fun newArray(size: Int): Array<TransferRelatedSessionData?> {
                                return arrayOfNulls(size)
                        }
                }
        }
}
