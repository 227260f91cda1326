/*
 * Server reply to a memo creation, holding a status, an upload URL and the new memo id. Gson reads
 * it from JSON, and it is passed between components as a Parcelable. The status is parceled first
 * through its own writeToParcel and rebuilt through Status.CREATOR, followed by the two strings,
 * and the Parcel constructor reads them back in that same order.
 */
package com.evrovan.teemo.translatepen.bean

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class CreateMemoResponse(
    @SerializedName("status")
    private var status: Status,
    @SerializedName("upload_url")
    private var upload_url: String,
    @SerializedName("memo_id")
    var memo_id: String
) : Parcelable {

    /**
     * Gives a camel-case accessor, since the generated getter for memo_id is named after the
     * property as written.
     */
    fun getMemoId() = memo_id

    constructor(parcel: Parcel) : this(
        Status.CREATOR.createFromParcel(parcel),
        parcel.readString()!!,
        parcel.readString()!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        status.writeToParcel(parcel, 0)
        parcel.writeString(upload_url)
        parcel.writeString(memo_id)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CreateMemoResponse) return false

        // Whether two statuses match depends on Status's own equals.
        if (status != other.status) return false
        if (upload_url != other.upload_url) return false
        if (memo_id != other.memo_id) return false

        return true
    }

    override fun hashCode(): Int {
        var result = status.hashCode()
        result = 31 * result + upload_url.hashCode()
        result = 31 * result + memo_id.hashCode()
        return result
    }

    override fun toString(): String {
        return "CreateMemoResponse(status=$status, upload_url=$upload_url, memo_id=$memo_id)"
    }

    /**
     * Named CREATOR so that the static field Android looks up for Parcelable creation is present.
     */
    companion object CREATOR : Parcelable.Creator<CreateMemoResponse> {
        override fun createFromParcel(parcel: Parcel): CreateMemoResponse {
            return CreateMemoResponse(parcel)
        }

        override fun newArray(size: Int): Array<CreateMemoResponse?> {
            return arrayOfNulls(size)
        }
    }
}
