package com.evrovan.teemo.translatepen.room

/** The non-speech sounds (applause, laughter...) found in a record, kept per record id. */
interface SoundInfoDao {
    fun insertSoundInfos(soundInfo: List<SoundInfo>)
    fun deleteSoundInfos(recordId: String)
    fun getSoundInfos(recordId: String): List<SoundInfo>
}

/** The name the sound-info providers use for this DAO. */
typealias SoundInfoDaoProxy = SoundInfoDao
