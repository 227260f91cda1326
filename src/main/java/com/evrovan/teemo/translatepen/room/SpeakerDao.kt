package com.evrovan.teemo.translatepen.room

import android.arch.persistence.room.RoomDatabase

/** The speakers of a record live in its outline sentences (OutlineSentence.speaker): callers use this DAO as theirs. */
interface SpeakerDao : OutlineSentenceDao

/** The collection images that sync with the cloud: callers use this DAO as the image DAO. */
interface SyncDao : ImageDao

class SpeakerDao_Impl(db: RoomDatabase) : SpeakerDao, OutlineSentenceDao by OutlineSentenceDaoImpl(db)

class SyncDao_Impl(db: RoomDatabase) : SyncDao, ImageDao by ImageDaoImpl(db)
