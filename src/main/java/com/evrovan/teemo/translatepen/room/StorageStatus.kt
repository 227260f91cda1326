/*
 * Lists the storage states and maps a RecordStorageType constant name to one of them.
 */
package com.evrovan.teemo.translatepen.room

enum class StorageStatus {
    Create,
    Order,
    Temp,
    Member;

    companion object {
        /**
         * Only the names of RST_TEMP and RST_MEMBER match; null or any other string gives Create,
         * so Order never comes from this mapper.
         */
        fun fromStorageName(s: String?): StorageStatus {
            return when (s) {
                RecordStorageType.RST_TEMP.name -> {
                    StorageStatus.Temp
                }
                RecordStorageType.RST_MEMBER.name -> {
                    StorageStatus.Member
                }

                else -> {
                    StorageStatus.Create
                }
            }
        }
    }
}
