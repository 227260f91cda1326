/*
 * Builds the file paths for a session's stored data: images, thumbnails, recordings, converted
 * audio, JSON and text-to-speech files. When a userId is given, each path lies in that user's
 * directory from FileUtils2.getUserDir; otherwise it lies in the shared root from
 * FileUtils2.getFileRoot. Names start with the session id, then an optional index, then a suffix
 * or extension for each kind, so several helpers can resolve to the same file. Only the image and
 * thumbnail paths create a folder for the session, and ensureDirs creates the root and its tts
 * folder.
 */
package com.evrovan.teemo.translatepen.manager

import android.util.Log
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.util.FileUtils2
import java.io.File

object TranslatePenFiles
{

    // Returns the path without creating the folder; ensureDirs creates it.
    fun getTtsDir(): File
    {
        return File(FileUtils2.getFileRoot(), "tts")
    }

    // For example, user u, session 12 and image a give <user dir>/12/a.jpeg, or <root>/12/a.jpeg
    // without a user. mkdir creates only the last level, so the parent directory must already
    // exist.
    fun getImageFile(userId: String?, sessionId: Int, imageId: String) =
            userId?.let {
                File(FileUtils2.getUserDir(it), sessionId.toString()).apply {
                    if(!exists())
                        mkdir()
                }.let { dir -> File(dir, "$imageId.jpeg") }
            } ?: File(FileUtils2.getFileRoot(), sessionId.toString()).apply {
                if(!exists())
                    mkdir()
            }.let { dir -> File(dir, "$imageId.jpeg") }

    // Uses the same session folder as getImageFile, so an image and its thumbnail sit side by
    // side, told apart by the .thumb.jpeg ending.
    fun getThumbFile(userId: String?, sessionId: Int, imageId: String) =
            userId?.let {
                File(FileUtils2.getUserDir(it), sessionId.toString()).apply {
                    if(!exists())
                        mkdir()
                }.let { dir -> File(dir, "$imageId.thumb.jpeg") }
            } ?: File(FileUtils2.getFileRoot(), sessionId.toString()).apply {
                if(!exists())
                    mkdir()
            }.let { dir -> File(dir, "$imageId.thumb.jpeg") }

    // The name is the session id, an underscore, the index, then the suffix that
    // FileUtils2.getFileSuffix builds from tag and type. A null tag or type falls back to an empty
    // tag and RecordType.Common. For example, session 7 and index 2 give 7_2 followed by that
    // suffix.
    fun getRecordFile(userId: String?, sessionId: Int, index: Int, tag:String? = null, type: RecordType? =RecordType.Common)= run{
        val suffix = FileUtils2.getFileSuffix(tag ?: "", type ?: RecordType.Common)
        userId?.let {
            File(FileUtils2.getUserDir(it), "${sessionId}_$index${suffix}")
        } ?: File(FileUtils2.getFileRoot(), "${sessionId}_$index${suffix}")
    }

    // Works like getRecordFile without the index, so session 7 gives 7 plus the suffix. Because
    // userId defaults to null, the file lands in the shared root unless a user is passed.
    fun getNamedFile(userId: String?= null, sessionId: Int, name: String? = null, type: RecordType? = RecordType.Common)= run{
        val suffix = FileUtils2.getFileSuffix(name ?: "", type ?: RecordType.Common)
        userId?.let {
            File(FileUtils2.getUserDir(it), "${sessionId}${suffix}")
        }?: File(FileUtils2.getFileRoot(), "${sessionId}${suffix}")
    }


    // A session's audio under the names callers use: with a file id the downloaded part
    // (getRecordFile), without one the whole session (getNamedFile); sn picks the suffix.
    fun getSessionFile(userId: String?, sessionId: Int, index: Int, sn: String? = null, recordType: RecordType? = RecordType.Common) =
            getRecordFile(userId, sessionId, index, sn, recordType)

    fun getSessionFile(userId: String?, sessionId: Int, sn: String? = null, recordType: RecordType? = RecordType.Common) =
            getNamedFile(userId, sessionId, sn, recordType)

    // Another name for the getSessionFile paths: the overload with an index maps to getRecordFile,
    // the other to getNamedFile.
    fun sessionFile(userId: String?, sessionId: Int, index: Int, sn: String? = null, recordType: RecordType? = RecordType.Common) =
            getRecordFile(userId, sessionId, index, sn, recordType)

    fun sessionFile(userId: String?, sessionId: Int, sn: String? = null, recordType: RecordType? = RecordType.Common) =
            getNamedFile(userId, sessionId, sn, recordType)

    // Same mapping as sessionFile and getSessionFile, so all three names resolve to identical
    // paths for identical arguments.
    fun getAudioFile(userId: String?, sessionId: Int, index: Int, sn: String? = null, recordType: RecordType? = RecordType.Common) =
            getRecordFile(userId, sessionId, index, sn, recordType)

    fun getAudioFile(userId: String?, sessionId: Int, sn: String? = null, recordType: RecordType? = RecordType.Common) =
            getNamedFile(userId, sessionId, sn, recordType)

    // Relies on the defaults of no tag and RecordType.Common, so the suffix cannot be chosen here.
    fun getSessionAudioFile(userId: String?, sessionId: Int, index: Int) = getRecordFile(userId, sessionId, index)

    fun getSessionAudioFile(userId: String?, sessionId: Int) = getNamedFile(userId, sessionId)

    // A single opus file for the whole session; for example, session 7 gives 7.opus.
    fun getOpusFile(userId: String?, sessionId: Int) =
            userId?.let {
                File(FileUtils2.getUserDir(it), "$sessionId.opus")
            } ?: File(FileUtils2.getFileRoot(), "$sessionId.opus")

    // The current time in milliseconds is part of the name, so each call returns a new path. Keep
    // the returned File to reach that same file again.
    fun getAvcFile(userId: String?, sessionId: Int, index: Int) =
            userId?.let {
                File(FileUtils2.getUserDir(it), "${sessionId}_${index}_${System.currentTimeMillis()}.avc")
            } ?: File(FileUtils2.getFileRoot(), "${sessionId}_${index}_${System.currentTimeMillis()}.avc")

    // Per-part mp3; for example, session 7 and index 2 give 7_2.mp3.
    fun getMp3File(userId: String?, sessionId: Int, index: Int) =
            userId?.let {
                File(FileUtils2.getUserDir(it), "${sessionId}_$index.mp3")
            } ?: File(FileUtils2.getFileRoot(), "${sessionId}_$index.mp3")

    // Whole-session mp3 with no index, for example 7.mp3; getMemoAudioFile returns this same path.
    fun getMp3File(userId: String?, sessionId: Int) =
            userId?.let {
                File(FileUtils2.getUserDir(it), "$sessionId.mp3")
            } ?: File(FileUtils2.getFileRoot(), "$sessionId.mp3")

    // Uses an upper-case extension, so session 7 gives 7.WAV. This is a different name from
    // 7.mp.wav, which getMusicFile returns.
    fun getWavFile(userId: String?, sessionId: Int) =
            userId?.let {
                File(FileUtils2.getUserDir(it), "$sessionId.WAV")
            } ?: File(FileUtils2.getFileRoot(), "$sessionId.WAV")


    // Session 7 gives 7.json, while getExtJsonFile gives 7_ext.json next to it.
    fun getJsonFile(userId: String?, sessionId: Int) =
            userId?.let {
                File(FileUtils2.getUserDir(it), "$sessionId.json")
            } ?: File(FileUtils2.getFileRoot(), "$sessionId.json")

    fun getExtJsonFile(userId: String?, sessionId: Int) =
            userId?.let {
                File(FileUtils2.getUserDir(it), "${sessionId}_ext.json")
            } ?: File(FileUtils2.getFileRoot(), "${sessionId}_ext.json")

    // The extension is the four-letter .wave, so 7_2.wave is not the same file as 7.WAV.
    fun getWaveFile(userId: String?, sessionId: Int, index: Int) =
            userId?.let {
                File(FileUtils2.getUserDir(it), "${sessionId}_${index}.wave")
            } ?: File(FileUtils2.getFileRoot(), "${sessionId}_${index}.wave")

    fun getWaveFile(userId: String?, sessionId: Int) =
            userId?.let {
                File(FileUtils2.getUserDir(it), "${sessionId}.wave")
            } ?: File(FileUtils2.getFileRoot(), "${sessionId}.wave")

    // The caller's ext follows a fixed ".ext." infix; for example, session 7 with m4a gives
    // 7.ext.m4a.
    fun getExtFile(userId: String?, sessionId: Int, ext: String) =
            userId?.let {
                File(FileUtils2.getUserDir(it), "${sessionId}.ext.$ext")
            } ?: File(FileUtils2.getFileRoot(), "${sessionId}.ext.$ext")


    /** The imported copy of a session (getExtFile) whatever its extension; the bare ".ext." name when there is none. */
    fun getRemoteFile(userId: String?, sessionId: Int) = getExtFile(userId, sessionId, "").let { f -> f.parentFile?.listFiles()?.firstOrNull { it.name.startsWith(f.name) } ?: f }

    // Uses the ".mp." infix; for example, session 7 with wav gives 7.mp.wav.
    fun getMpFile(userId: String?, sessionId: Int, ext: String) =
            userId?.let {
                File(FileUtils2.getUserDir(it), "${sessionId}.mp.$ext")
            } ?: File(FileUtils2.getFileRoot(), "${sessionId}.mp.$ext")


    // Uses the ".nr." infix in the same pattern as getMpFile and getExtFile.
    fun getNrFile(userId: String?, sessionId: Int, ext: String) =
            userId?.let {
                File(FileUtils2.getUserDir(it), "${sessionId}.nr.$ext")
            } ?: File(FileUtils2.getFileRoot(), "${sessionId}.nr.$ext")

    // Text-to-speech files are shared by all users, and name is used as given inside the tts
    // folder.
    fun getTtsFile(name: String) = File(getTtsDir(), name)

    // A music recording is kept as the .mp.wav file (FileUtils2.getFileSuffix), memo audio as the mp3.
    fun getMusicFile(userId: String?, sessionId: Int) = getMpFile(userId, sessionId, "wav")

    fun getMemoAudioFile(userId: String?, sessionId: Int) = getMp3File(userId, sessionId)

    // Yet another alias for getRecordFile, with the same defaults and the same naming.
    fun getSegmentFile(userId: String?, sessionId: Int, index: Int, sn: String? = null, recordType: RecordType? = RecordType.Common) =
            getRecordFile(userId, sessionId, index, sn, recordType)

    // Delegates to getImageFile, so it also creates the session folder if it is missing.
    fun imageFile(userId: String?, sessionId: Int, imageId: String) = getImageFile(userId, sessionId, imageId)

    // Creates the root first and then tts, because mkdir makes a single level and tts sits inside
    // the root. Each result is only logged, so a failed mkdir does not stop the call or throw.
    fun ensureDirs()
    {
        var fileRoot = FileUtils2.getFileRoot()
        if(!fileRoot.exists())
        {
            var result = fileRoot.mkdir()
            Log.d("DDAI", "mkdir ${fileRoot.absolutePath} = $result")
        }
        else
        {
            Log.d("DDAI", "found ${fileRoot.absolutePath}")
        }

        // tts文件夹
        val ttsDir = File(fileRoot, "tts")
        // The tts folder is the one getTtsDir and getTtsFile point to.
        if(!ttsDir.exists())
        {
            val result = ttsDir.mkdir()
            Log.d("DDAI", "mkdir ${ttsDir.absolutePath} = $result")
        }
        else
        {
            Log.d("DDAI", "found ${ttsDir.absolutePath}")
        }
    }

}
