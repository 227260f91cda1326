/*
 * Collects audio entries for the pick list from the MediaStore audio collection, from the general
 * files collection filtered by path ending, and from the recorder folder of the device's ROM.
 * queryAllAudio merges the first two, while getPhoneRecordFiles walks the folder on its own.
 * MediaStore rows pass through addIfSupported, which keeps only names whose last extension is in
 * supportedTypes; folder files are checked with isSupportedExtension instead. All dates are stored
 * in milliseconds.
 */
package com.evrovan.teemo.translatepen.business.filetrans.importoutermedia.pick

import android.content.Context
import android.os.Environment
import android.provider.MediaStore
import android.text.TextUtils
import com.evrovan.teemo.bluetooth.PenModelHelper
import com.evrovan.teemo.log.util.getMediaDuration
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.util.FileUtils2
import com.evrovan.teemo.wifi.SystemUtil
import java.io.File

/**
 * Extensions are lowercased before lookup, so a custom set needs lowercase entries.
 */
class MediaStoreAudioQuery(private val context: Context, private val supportedTypes: HashSet<String> = SUPPORTED_TYPES) {

    companion object {
        private val SUPPORTED_TYPES = hashSetOf("mp3", "wav", "flac", "m4a", "aac","ogg", "wma", "ape", "avc", "avo", "opus")
    }

    /**
     * Rows come back newest first per query, with the avc matches from the files collection
     * appended after all audio rows rather than merged by date. Any exception, such as a null
     * cursor, is logged and the rows gathered so far are returned.
     */
    fun queryAllAudio(): ArrayList<MediaStoreAudioEntity> {

        val result = ArrayList<MediaStoreAudioEntity>()

        val projection = arrayOf(
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.Media.DATE_ADDED)

        try {
            val cursor = context.contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, MediaStore.Audio.Media.DATE_ADDED + " DESC")

            cursor!!.use {
                // An empty audio collection returns here, before the extension query below runs.
                if (cursor.count == 0) {

                    return result
                }

                // 遍历所有音频文件
                while (cursor.moveToNext()) {

                    val id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID))
                    val title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE))
                    val durationStr = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION))
                    val data = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA))
                    val displayName = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME))
                    val mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE))
                    val dateModified = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED))

                    val entity = MediaStoreAudioEntity().apply {

                        this.id =id
                        this.title = title
                        duration = durationStr
                        this.data = data
                        this.displayName = displayName
                        this.mimeType = mimeType
                        // DATE_ADDED is in seconds; multiplying gives the milliseconds that Date
                        // expects in the view holder.
                        this.dateAdded = dateModified * 1000

                        // without a display name, use the part of the path after the last '/'
                        if (displayName == null) {
                            val lastIndex = data.lastIndexOf("/")
                            if (-1 != lastIndex) {
                                this.displayName = data.substring(lastIndex + 1)
                            }
                        }
                    }

                    addIfSupported(list = result, entity = entity)

                }

                cursor.close()

                result.addAll(queryByExtensions(context, arrayOf("avc","AVC")))
            }
        } catch (e: Exception) {
            logDebug("debug_ang", "queryAll: $e")
        }

        return result
    }


    /**
     * ORs one suffix test per extension over the _data path, so ["avc","AVC"] gives "_data LIKE
     * '%avc' OR _data LIKE '%AVC'", and runs it against the whole external files collection. A
     * null cursor yields an empty list.
     */
    private fun queryByExtensions(context: Context, extensions: Array<String>): ArrayList<MediaStoreAudioEntity> {

        val list = ArrayList<MediaStoreAudioEntity>()

        var extensionStr = ""

        var idx: Int = 0
        while (idx < extensions.size) {

            val e = extensions[idx]

            // The separator goes before every term but the first, so no OR is left dangling.
            if (idx != 0){
                extensionStr += " OR "
            }
            extensionStr = extensionStr + "_data LIKE '%" + e + "'"

            idx++

        }

        val result = context.contentResolver.query(MediaStore.Files.getContentUri("external"),
                arrayOf(MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.TITLE, MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DISPLAY_NAME, MediaStore.Files.FileColumns.MIME_TYPE, MediaStore.Files.FileColumns.DATE_ADDED),
                extensionStr,
                null,
                MediaStore.Files.FileColumns.DATE_ADDED + " DESC")

        if (result != null) {

            while (result.moveToNext()) {
                val id = result.getString(result.getColumnIndex(MediaStore.Files.FileColumns._ID))
                val title = result.getString(result.getColumnIndex(MediaStore.Files.FileColumns.TITLE))
                val data = result.getString(result.getColumnIndex(MediaStore.Files.FileColumns.DATA))
                // This query has no duration column, so duration is derived from the file's byte
                // length through PenModelHelper.toChannelSamples.
                val durationStr = PenModelHelper.toChannelSamples(File(data).length(), "0000000000000001")


                var displayName = result.getString(result.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME))
                var mimeType = result.getString(result.getColumnIndex(MediaStore.Files.FileColumns.MIME_TYPE))

                // A missing name falls back to the path after the last '/', and a missing MIME
                // type falls back to the name's extension.
                val lastIndex = data.lastIndexOf('/')
                if (TextUtils.isEmpty(displayName)){
                    displayName = data.substring(lastIndex + 1, data.length)
                }
                if (TextUtils.isEmpty(mimeType)){
                    mimeType = FileUtils2.getExtension(displayName)
                }

                val dateModified = result.getLong(result.getColumnIndex(MediaStore.Files.FileColumns.DATE_ADDED))

                val entity = MediaStoreAudioEntity().apply {

                    this.id =id
                    this.title = title
                    duration = durationStr.toLong()
                    this.data = data
                    this.displayName = displayName
                    this.mimeType = mimeType
                    this.dateAdded = dateModified * 1000

                }

                addIfSupported(list = list, entity = entity)

            }

            result.close()

        }

        return list

    }

    /**
     * Picks a recorder folder under external storage by SystemUtil's ROM tag; for any other ROM
     * the path stays empty, File("") does not exist, and an empty list is returned.
     */
    fun getPhoneRecordFiles(context: Context): ArrayList<MediaStoreAudioEntity> {
        var entities = ArrayList<MediaStoreAudioEntity>()
        var recordPath = ""
        val romType = SystemUtil.getRomType()
        if (romType == SystemUtil.miuiTag) {
            recordPath = Environment.getExternalStorageDirectory().path + File.separator + "MIUI/sound_recorder"
        } else if (romType == SystemUtil.emuiTag) {
            recordPath = Environment.getExternalStorageDirectory().path + File.separator + "Sounds"
        } else if (romType == SystemUtil.vivoTag) {
            recordPath = Environment.getExternalStorageDirectory().path + File.separator + "Record"
        } else if (romType == SystemUtil.oppoTag) {
            recordPath = Environment.getExternalStorageDirectory().path + File.separator + "Recordings"
        } else if (romType == SystemUtil.samsungTag) {
            recordPath = Environment.getExternalStorageDirectory().path + File.separator + "Voice Recorder"
        }
        logDebug("getPhoneRecordFiles $recordPath")
        val mDirectory = File(recordPath)
        if (!mDirectory.exists()) {
            return entities
        }
        scanRecordDirectory(context, entities, mDirectory)
        return entities
    }


    /**
     * Walks rootDir depth first, adding an entry for each file at any depth whose lowercased
     * extension is supported. A null or empty listing ends that branch with nothing added.
     */
    private fun scanRecordDirectory(context: Context, entities: ArrayList<MediaStoreAudioEntity>, rootDir: File) {
        var recordFiles = rootDir.listFiles()
        if (recordFiles == null || recordFiles.isEmpty()) {
            return
        }
        for (file in recordFiles) {
            if (file.isDirectory) {
                scanRecordDirectory(context, entities, file)
            } else {
                val ext = FileUtils2.getExtension(file.name)
                // Built with the default types, so this check uses SUPPORTED_TYPES even when the
                // calling instance was given another set.
                val query = MediaStoreAudioQuery(context)
                if (!query.isSupportedExtension(ext.toLowerCase())) {
                    continue
                }
                val entity = MediaStoreAudioEntity()
                // File.lastModified is already in milliseconds, so both id and dateAdded use it
                // without scaling.
                entity.id = file.lastModified().toString()
                entity.title = file.name
                entity.duration = getMediaDuration(file).toLong()
                entity.data = file.path
                entity.displayName = file.name
                // Marks the entry as coming from the recorder folder rather than MediaStore.
                entity.mimeType = "PHONE_RECORD"
                entity.dateAdded = file.lastModified()
                entities.add(entity)
                logDebug("getPhoneRecordFile = $entity")
            }
        }
    }

    /**
     * The type is the text after the last dot of displayName, lowercased, with trailing empty
     * parts dropped first: "Talk.Live.MP3" gives "mp3", "memo." gives "memo", and a name with no
     * dot is tested whole. Null entities and empty names are skipped.
     */
    private fun addIfSupported(list: MutableList<MediaStoreAudioEntity>, entity: MediaStoreAudioEntity?){

        if (entity == null){
            return
        }

        if (TextUtils.isEmpty(entity.displayName)){
            return
        }

        val nameArr = entity.displayName.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val type = nameArr[nameArr.size - 1].toLowerCase()

        if (supportedTypes.contains(type)){
            list.add(entity)
        }
    }

    /**
     * The match is case sensitive, so callers pass a lowercase extension, as scanRecordDirectory
     * does.
     */
    fun isSupportedExtension(fileExtensionName: String): Boolean{

        return supportedTypes.contains(fileExtensionName)
    }

    fun isVideoExtension(fileExtensionName: String): Boolean{

        return fileExtensionName == "avc" || fileExtensionName == "avo" || fileExtensionName == "opus"
    }
}
