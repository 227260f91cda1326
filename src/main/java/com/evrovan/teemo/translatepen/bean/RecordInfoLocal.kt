/*
 * Pairs a session id with a RecordInfo for Parcel transfer, writing the int first and then the
 * RecordInfo's own parcel data. It carries no Gson annotations.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep

@Keep
data class RecordInfoLocal(val sessionId:Int, val recordInfo: RecordInfo) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest){
            writeInt(sessionId)
            recordInfo.writeToParcel(dest,0)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<RecordInfoLocal> = InfoLocalCreator()
    }

    class InfoLocalCreator : Parcelable.Creator<RecordInfoLocal> {
        override fun newArray(size: Int): Array<RecordInfoLocal?> {
            return arrayOfNulls(size)
        }

        override fun createFromParcel(src: Parcel): RecordInfoLocal {
            return with(src){
                // readInt runs before the nested RecordInfo read, which matches the write order in
                // writeToParcel.
                RecordInfoLocal(readInt(),RecordInfo.CREATOR.createFromParcel(src))
            }
        }
    }

}
