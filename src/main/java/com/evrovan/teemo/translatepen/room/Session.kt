/*
 * Session is a Parcelable record of one session's data: identifiers, text fields, several enum
 * status fields, optional audio wave bytes, thumbnails and playback speed. writeToParcel writes
 * every field in constructor order, and CREATOR.createFromParcel reads them back in that same
 * order into the positional constructor, so any field added, removed or reordered must change in
 * both places together. Enums travel as their names and are rebuilt with valueOf, and nullable
 * Ints travel as a presence flag plus a value. equals and hashCode are written out by hand so the
 * byte array is compared and hashed by content and speed is compared with compareTo.
 */
package com.evrovan.teemo.translatepen.room

import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import com.evrovan.teemo.translatepen.App

@Keep
data class Session constructor(
    var deviceId: String,
    var remoteId: Int,
    var sn: String?,
    var type: SessionType,
    var title: String,
    var summary: String,

    var timestamp: Long,//时间戳

    var syncStatus: SyncStatus,

    var frontStatus: FrontStatus = FrontStatus.Created,

    var recognizeStatus: RecognizeStatus = RecognizeStatus.Created,

    var recognizing: Int,

    var wave: ByteArray? = null,

    var duration: Int? = null,
    var length: Int = 0,
    var recognizeTime: Long = 0,
    var partResult: String = "",
    var isNew: Int? = 0,
    var isFrom: Int? = null,
    var userId: String? = App.instance?.userId,
    var markPoints: String? = "",

    var failMarkPoints: String = "",
    var address: String = "",
    var translateSessionId: Long = 0,
    var updatedAt: Long = 0,
    var wordcount: Int = 0,
    var offline: Int = 1,
    var smoothFlag: Int = 0,
    var isSmoothed: Int = 0,
    var recordType: RecordType = RecordType.Common,
    var language: String = "",
    var expiredTime: Long = 0,
    var storageStatus: StorageStatus = StorageStatus.Create,
    var transferStatus: TransferStatus = TransferStatus.Create,
    var cloudSyncStatus: CloudSyncStatus = CloudSyncStatus.Created,
    var localStatus: Int = 0,
    var isCheckComplete: Int = 0,
    var labels: String = "",
    var denoiseSwitch: Int = 0,
    var denoiseState: DenoiseStatus = DenoiseStatus.Create,
    var denoiseKey: String = "",
    var smartPlaySwitch: Int = 0,
    var thumbnail: MutableList<String> = ArrayList(),
    var isDamage: Int = 0,
    var speed: Float = 1.0f,
    var id: String = "$userId-$deviceId-$remoteId") : Parcelable {
    // The companion holds the CREATOR that Android uses to rebuild a Session from a Parcel.
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Session> = object : Parcelable.Creator<Session> {
            // The arguments are positional, so each read must line up with the matching write in
            // writeToParcel. Kotlin evaluates arguments left to right, which lets each nullable
            // Int read its flag before its value: duration 120 arrives as 1 then 120, and null
            // arrives as a lone 0. A missing string behind a !! throws NullPointerException, and
            // an unknown enum name makes valueOf throw IllegalArgumentException. Only sn, userId
            // and markPoints accept null strings, and wave may come back null.
            override fun createFromParcel(parcel: Parcel) = Session(
                    parcel.readString()!!,
                    parcel.readInt(),
                    parcel.readString(),
                    SessionType.valueOf(parcel.readString()!!),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readLong(),
                    SyncStatus.valueOf(parcel.readString()!!),
                    FrontStatus.valueOf(parcel.readString()!!),
                    RecognizeStatus.valueOf(parcel.readString()!!),
                    parcel.readInt(),
                    parcel.createByteArray(),
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    parcel.readInt(),
                    parcel.readLong(),
                    parcel.readString()!!,
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    if (parcel.readInt() != 0) parcel.readInt() else null,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readLong(),
                    parcel.readLong(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readInt(),
                    RecordType.valueOf(parcel.readString()!!),
                    parcel.readString()!!,
                    parcel.readLong(),
                    StorageStatus.valueOf(parcel.readString()!!),
                    TransferStatus.valueOf(parcel.readString()!!),
                    CloudSyncStatus.valueOf(parcel.readString()!!),
                    parcel.readInt(),
                    parcel.readInt(),
                    parcel.readString()!!,                    // labels
                    parcel.readInt(),                       // denoiseSwitch
                    DenoiseStatus.valueOf(parcel.readString()!!),
                    parcel.readString()!!,                    // denoiseKey
                    parcel.readInt(),                       // smartPlay Switch
                    parcel.createStringArrayList()!!,         // thumbnail
                    parcel.readInt(),                       // isDamage
                    parcel.readFloat(),                     // speed
                    parcel.readString()!!                     // id
            )

            // Returns an array of the requested size with every slot null, for the framework to
            // fill.
            override fun newArray(size: Int): Array<Session?> = arrayOfNulls(size)
        }
    }

    // The output omits wave, thumbnail, expiredTime, storageStatus, transferStatus,
    // cloudSyncStatus, localStatus and isCheckComplete. denoiseSwitch is printed under the label
    // isNoiseReduce.
    override fun toString(): String {
        return "Session(deviceId='$deviceId', remoteId=$remoteId, sn=$sn, " +
                "type=$type, title='$title', summary='$summary'," +
                " timestamp=$timestamp, syncStatus=$syncStatus, " +
                "frontStatus=$frontStatus, recognizeStatus=$recognizeStatus, " +
                "recognizing=$recognizing, duration=$duration, length=$length," +
                " recognizeTime=$recognizeTime, partResult='$partResult'," +
                " isNew=$isNew, isFrom=$isFrom, userId=$userId, markPoints=$markPoints," +
                " failMarkPoints=$failMarkPoints, address=$address, " +
                "translateSessionId=$translateSessionId, updatedAt=$updatedAt, " +
                "wordcount=$wordcount, offline=$offline, smoothFlag=$smoothFlag, " +
                "isSmoothed=$isSmoothed, recordType=$recordType, language=$language," +
                " labels=$labels, isNoiseReduce=$denoiseSwitch," +
                "denoiseState = $denoiseState," +
                "denoiseKey = $denoiseKey," +
                "smartPlaySwitch=$smartPlaySwitch," +
                "isDamage=$isDamage,speed=$speed,id='$id')"
    }


    // Returning 0 declares that the parcel carries no special objects such as file descriptors.
    override fun describeContents(): Int {
        return 0
    }

    // The write order here defines the parcel layout, and createFromParcel consumes the values
    // strictly in this sequence.
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(deviceId)
        parcel.writeInt(remoteId)
        parcel.writeString(sn)
        // Each enum is written by name, so a constant renamed between writing and reading makes
        // valueOf fail on the reading side.
        parcel.writeString(type.name)
        parcel.writeString(title)
        parcel.writeString(summary)
        parcel.writeLong(timestamp)
        parcel.writeString(syncStatus.name)
        parcel.writeString(frontStatus.name)
        parcel.writeString(recognizeStatus.name)
        parcel.writeInt(recognizing)
        // A null wave is written as length -1, and createByteArray turns that back into null.
        parcel.writeByteArray(wave)

        // nullable ints are written as a presence flag followed by the value
        duration?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)


        parcel.writeInt(length)
        parcel.writeLong(recognizeTime)
        parcel.writeString(partResult)

        // isNew defaults to 0 but is nullable, so it uses the same flag-then-value layout as
        // duration.
        isNew?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)
        isFrom?.let {
            parcel.writeInt(1)
            parcel.writeInt(it)
        } ?: parcel.writeInt(0)

        // writeString accepts null. The reader tolerates null only for sn, userId and markPoints;
        // every other string is read back with !!.
        parcel.writeString(userId)
        parcel.writeString(markPoints)
        parcel.writeString(failMarkPoints)
        parcel.writeString(address)
        parcel.writeLong(translateSessionId)
        parcel.writeLong(updatedAt)
        parcel.writeInt(wordcount)
        parcel.writeInt(offline)
        parcel.writeInt(smoothFlag)
        parcel.writeInt(isSmoothed)
        parcel.writeString(recordType.name)
        parcel.writeString(language)
        parcel.writeLong(expiredTime)
        parcel.writeString(storageStatus.name)
        parcel.writeString(transferStatus.name)
        parcel.writeString(cloudSyncStatus.name)
        parcel.writeInt(localStatus)
        parcel.writeInt(isCheckComplete)
        parcel.writeString(labels)
        parcel.writeInt(denoiseSwitch)
        parcel.writeString(denoiseState.name)
        parcel.writeString(denoiseKey)
        parcel.writeInt(smartPlaySwitch)
        // Pairs with createStringArrayList, which builds a new ArrayList. The !! there holds
        // because a non-null list is always written here.
        parcel.writeStringList(thumbnail)
        parcel.writeInt(isDamage)
        parcel.writeFloat(speed)
        // id is written last and restored as stored, not recomputed from the constructor default.
        parcel.writeString(id)
    }

    // This replaces the data-class equals so that wave is compared by content rather than by array
    // reference. It checks every constructor field and returns false at the first mismatch.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Session) return false

        if (deviceId != other.deviceId) return false
        if (remoteId != other.remoteId) return false
        if (sn != other.sn) return false
        if (type != other.type) return false
        if (title != other.title) return false
        if (summary != other.summary) return false
        if (timestamp != other.timestamp) return false
        if (syncStatus != other.syncStatus) return false
        if (frontStatus != other.frontStatus) return false
        if (recognizeStatus != other.recognizeStatus) return false
        if (recognizing != other.recognizing) return false
        // contentEquals treats two null arrays as equal, and treats a null and a non-null array as
        // unequal.
        if (!(wave contentEquals other.wave)) return false
        if (duration != other.duration) return false
        if (length != other.length) return false
        if (recognizeTime != other.recognizeTime) return false
        if (partResult != other.partResult) return false
        if (isNew != other.isNew) return false
        if (isFrom != other.isFrom) return false
        if (userId != other.userId) return false
        if (markPoints != other.markPoints) return false
        if (failMarkPoints != other.failMarkPoints) return false
        if (address != other.address) return false
        if (translateSessionId != other.translateSessionId) return false
        if (updatedAt != other.updatedAt) return false
        if (wordcount != other.wordcount) return false
        if (offline != other.offline) return false
        if (smoothFlag != other.smoothFlag) return false
        if (isSmoothed != other.isSmoothed) return false
        if (recordType != other.recordType) return false
        if (language != other.language) return false
        if (expiredTime != other.expiredTime) return false
        if (storageStatus != other.storageStatus) return false
        if (transferStatus != other.transferStatus) return false
        if (cloudSyncStatus != other.cloudSyncStatus) return false
        if (localStatus != other.localStatus) return false
        if (isCheckComplete != other.isCheckComplete) return false
        if (labels != other.labels) return false
        if (denoiseSwitch != other.denoiseSwitch) return false
        if (denoiseState != other.denoiseState) return false
        if (denoiseKey != other.denoiseKey) return false
        if (smartPlaySwitch != other.smartPlaySwitch) return false
        // thumbnail is compared as a list, element by element in order.
        if (thumbnail != other.thumbnail) return false
        if (isDamage != other.isDamage) return false
        // speed is compared with compareTo, matching the floatToIntBits contribution used in
        // hashCode.
        if (speed.compareTo(other.speed) != 0) return false
        if (id != other.id) return false

        return true
    }

    // Folds the same fields equals checks with the multiplier 31, starting from deviceId's hash
    // and then computing 31 * result + remoteId, and so on. Int overflow wraps silently. A null
    // nullable field contributes 0, so duration null and duration 0 hash alike, though equals
    // still tells them apart.
    override fun hashCode(): Int {
        var result = deviceId.hashCode()
        result = 31 * result + remoteId
        result = 31 * result + (sn?.hashCode() ?: 0)
        result = 31 * result + type.hashCode()
        result = 31 * result + title.hashCode()
        result = 31 * result + summary.hashCode()
        // A Long's hashCode mixes its high and low 32-bit halves into one Int.
        result = 31 * result + timestamp.hashCode()
        result = 31 * result + syncStatus.hashCode()
        result = 31 * result + frontStatus.hashCode()
        result = 31 * result + recognizeStatus.hashCode()
        result = 31 * result + recognizing
        // contentHashCode matches the contentEquals check, so arrays with equal bytes give the
        // same contribution.
        result = 31 * result + (wave?.contentHashCode() ?: 0)
        result = 31 * result + (duration ?: 0)
        result = 31 * result + length
        result = 31 * result + recognizeTime.hashCode()
        result = 31 * result + partResult.hashCode()
        result = 31 * result + (isNew ?: 0)
        result = 31 * result + (isFrom ?: 0)
        result = 31 * result + (userId?.hashCode() ?: 0)
        result = 31 * result + (markPoints?.hashCode() ?: 0)
        result = 31 * result + failMarkPoints.hashCode()
        result = 31 * result + address.hashCode()
        result = 31 * result + translateSessionId.hashCode()
        result = 31 * result + updatedAt.hashCode()
        result = 31 * result + wordcount
        result = 31 * result + offline
        result = 31 * result + smoothFlag
        result = 31 * result + isSmoothed
        result = 31 * result + recordType.hashCode()
        result = 31 * result + language.hashCode()
        result = 31 * result + expiredTime.hashCode()
        result = 31 * result + storageStatus.hashCode()
        result = 31 * result + transferStatus.hashCode()
        result = 31 * result + cloudSyncStatus.hashCode()
        result = 31 * result + localStatus
        result = 31 * result + isCheckComplete
        result = 31 * result + labels.hashCode()
        result = 31 * result + denoiseSwitch
        result = 31 * result + denoiseState.hashCode()
        result = 31 * result + denoiseKey.hashCode()
        result = 31 * result + smartPlaySwitch
        result = 31 * result + thumbnail.hashCode()
        result = 31 * result + isDamage
        // floatToIntBits hashes the float's bit pattern rather than a rounded value.
        result = 31 * result + (java.lang.Float.floatToIntBits(speed))
        result = 31 * result + id.hashCode()
        return result
    }


}
