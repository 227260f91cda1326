/*
 * Carries one version record (its text, download url, md5, size, from/to versions and an alert
 * code) and makes it Parcelable, so it can be flattened into a Parcel and rebuilt, as for the
 * versionInfo that HardwareViewRouter.jumpToUpdate accepts.
 */
package com.evrovan.teemo.translatepen.hardware.view

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep

@Keep
data class DeviceVersion(
        val version: String,
        val updateContent: String,
        val url: String,
        val md5: String,
        val fileSize: Long,
        val fromVersion: String,
        val toVersion: String,
        val alert: Int
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields are written in constructor order, and createFromParcel reads them back in exactly
     * this order, so adding or reordering a field means changing both places or values land in the
     * wrong properties.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = with(parcel) {
        writeString(version)
        writeString(updateContent)
        writeString(url)
        writeString(md5)
        writeLong(fileSize)
        writeString(fromVersion)
        writeString(toVersion)
        writeInt(alert)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<DeviceVersion> = object : Parcelable.Creator<DeviceVersion> {
            // Each readString()!! throws if the parcel holds a null at that position, so only
            // parcels written by writeToParcel from non-null fields rebuild safely.
            override fun createFromParcel(parcel: Parcel): DeviceVersion {
                return with(parcel) {
                    DeviceVersion(
                            readString()!!,
                            readString()!!,
                            readString()!!,
                            readString()!!,
                            readLong(),
                            readString()!!,
                            readString()!!,
                            readInt()
                    )
                }
            }

            override fun newArray(size: Int): Array<DeviceVersion?> {
                return arrayOfNulls(size)
            }
        }
    }
}
