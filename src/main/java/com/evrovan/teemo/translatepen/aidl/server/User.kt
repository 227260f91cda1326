/*
 * Parcelable carrier for the five string fields a client sends to AIDLService. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, so changing one
 * side without the other shifts every value. CREATOR is the factory the Android runtime uses to
 * rebuild instances.
 */
package com.evrovan.teemo.translatepen.aidl.server

import android.os.Parcel
import android.os.Parcelable

class User() : Parcelable {

    /**
     * lateinit: reading any field before it is set throws, so all five must be assigned before
     * writing.
     */
    lateinit var sgid: String
    lateinit var uniqueId: String
    lateinit var userId: String
    lateinit var userName: String
    lateinit var userIcon: String


    constructor(parcel: Parcel) : this() {
        sgid = parcel.readString()
        uniqueId = parcel.readString()
        userId = parcel.readString()
        userName = parcel.readString()
        userIcon = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sgid)
        parcel.writeString(uniqueId)
        parcel.writeString(userId)
        parcel.writeString(userName)
        parcel.writeString(userIcon)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<User> {
        override fun createFromParcel(parcel: Parcel): User {
            return User(parcel)
        }

        override fun newArray(size: Int): Array<User?> {
            return arrayOfNulls(size)
        }
    }


}
