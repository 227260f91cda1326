/*
 * Room converters that store enums as text and string lists as JSON. Most enums are written as
 * their name and read back through valueOf, which throws IllegalArgumentException for text that
 * matches no constant. RecordType instead goes through its own getType and fromDisplayName. String
 * lists are written with Gson, and a null list and an empty list both become the empty string.
 */
package com.evrovan.teemo.translatepen.room

import android.arch.persistence.room.TypeConverter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class RoomConverters {
    /**
     * A subclass is needed so that Gson can read List<String> as the generic type argument at
     * runtime.
     */
    class StringListTypeToken: TypeToken<List<String>>()

    @TypeConverter
    fun toSyncStatus(value: String): SyncStatus {
        /**
         * The stored text RECOGNITIONED is read as Finish before valueOf is tried, so it never
         * reaches valueOf.
         */
        if ("RECOGNITIONED" == value){
            return SyncStatus.Finish
        }
        return SyncStatus.valueOf(value)
    }

    @TypeConverter
    fun fromSyncStatus(status: SyncStatus): String {
        return status.name
    }

    @TypeConverter
    fun toRecognizeStatus(value: String) = RecognizeStatus.valueOf(value)

    @TypeConverter
    fun fromRecognizeStatus(status: RecognizeStatus) = status.name

    @TypeConverter
    fun toFrontStatus(value: String) = FrontStatus.valueOf(value)

    @TypeConverter
    fun fromFrontStatus(status: FrontStatus) = status.name

    @TypeConverter
    fun toSessionType(value: String) = SessionType.valueOf(value)

    @TypeConverter
    fun fromSessionType(status: SessionType) = status.name

    @TypeConverter
    fun toCloudStatus(value: String) = CloudStatus.valueOf(value)

    @TypeConverter
    fun fromCloudStatus(status: CloudStatus) = status.name

    @TypeConverter
    fun fromRecordType(type: RecordType) = RecordType.getType(type)

    @TypeConverter
    fun toRecordType(value: String) = RecordType.fromDisplayName(value)

    @TypeConverter
    fun toStorageStatus(value: String) = StorageStatus.valueOf(value)

    @TypeConverter
    fun fromStorageStatus(status: StorageStatus) = status.name

    @TypeConverter
    fun toTransferStatus(value: String) = TransferStatus.valueOf(value)

    @TypeConverter
    fun fromTransferStatus(status: TransferStatus) = status.name

    @TypeConverter
    fun toCloudSyncStatus(value: String) = CloudSyncStatus.valueOf(value)

    @TypeConverter
    fun fromCloudSyncStatus(status: CloudSyncStatus) = status.name

    @TypeConverter
    fun toDenoiseStatus(value: String) = DenoiseStatus.valueOf(value)

    @TypeConverter
    fun fromDenoiseStatus(status: DenoiseStatus) = status.name

    @TypeConverter
    fun toStringList(value: String?): List<String> {
        // Null or empty text becomes a new empty list, so a null list written earlier reads back
        // as empty, never as null.
        if (value.isNullOrEmpty()) {
            return mutableListOf()
        }
        val type =StringListTypeToken().type
        return Gson().fromJson<MutableList<String>>(value,type)
    }

    @TypeConverter
    fun fromStringList(list: MutableList<String>?): String {
        if (list == null || list.isEmpty()) {
            return ""
        }
        // A non-empty list becomes a JSON array of strings, such as ["a","b"].
        return Gson().toJson(list)
    }
}
