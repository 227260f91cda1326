/*
 * Room type converters that store each status or type enum as its constant name and rebuild it
 * from that name with valueOf. Each to/from pair is the exact inverse of the other. Renaming a
 * constant makes rows saved under the old name unreadable, because valueOf throws
 * IllegalArgumentException for an unknown name.
 */
package com.evrovan.teemo.translatepen.room

import android.arch.persistence.room.TypeConverter

class Converters{
    @TypeConverter
    fun toSyncStatus(value: String): SyncStatus {
        return SyncStatus.valueOf(value)
    }

    @TypeConverter
    fun fromSyncStatus(date: SyncStatus): String {
        // Storing the name rather than the ordinal lets constants be reordered or added without
        // changing what old rows decode to.
        return date.name
    }

    @TypeConverter
    fun toRecognizeStatus(value: String): RecognizeStatus {
        return RecognizeStatus.valueOf(value)
    }

    @TypeConverter
    fun fromRecognizeStatus(date: RecognizeStatus): String {
        return date.name
    }

    @TypeConverter
    fun toFrontStatus(value: String): FrontStatus {
        return FrontStatus.valueOf(value)
    }

    @TypeConverter
    fun fromFrontStatus(date: FrontStatus): String {
        return date.name
    }

    @TypeConverter
    fun toSessionType(value: String): SessionType {
        return SessionType.valueOf(value)
    }

    @TypeConverter
    fun fromSessionType(date: SessionType): String {
        return date.name
    }

    @TypeConverter
    fun toCloudStatus(value: String): CloudStatus{
        return CloudStatus.valueOf(value)
    }

    @TypeConverter
    fun fromCloudStatus(date: CloudStatus): String{
        return date.name
    }
}
