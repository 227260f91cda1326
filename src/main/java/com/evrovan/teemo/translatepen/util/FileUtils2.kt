/*
 * Collects file helpers: finding app storage roots, formatting byte counts and durations, copying
 * asset trees, clearing folders, reading text and JSON, and finding a recording's companion files
 * in a per-user directory. The lookup methods scan the user directory for names that begin with
 * the record index followed by ".ext.", ".mp.", ".bad." or ".nr.". Each one picks a file by a
 * fixed order and returns File("") when nothing fits. markExtAsBad and renameExtToBad move a file
 * from its ext name to a bad name, which changes what the lookups return afterwards.
 */
package com.evrovan.teemo.translatepen.util

import android.content.Context
import android.net.Uri
import android.os.Build
import android.support.v4.content.FileProvider
import android.util.Base64
import com.evrovan.teemo.bluetooth.penconfig.PenConfigFactory
import com.evrovan.teemo.bluetooth.penconfig.RecordFileType
import com.evrovan.teemo.log.util.isNotPenFileAndMp3
import com.evrovan.teemo.log.util.isPrivateFile
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.manager.TranslatePenFiles
import com.evrovan.teemo.translatepen.room.RecordType
import org.json.JSONException
import org.json.JSONObject
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileReader
import java.io.IOException
import java.text.DecimalFormat

object FileUtils2 {
    fun getFileRoot(): File {
        // getExternalFilesDir returns null when external storage is unavailable, so the app cache
        // directory is used instead.
        var file = App.getApplication()!!.applicationContext.getExternalFilesDir("file")
        if (file == null) {
            file = App.getApplication()!!.applicationContext.cacheDir
        }
        return file!!
    }

    fun getModeDir(): File {
        var dir = getFileRoot()
        if (!dir.exists()) {
            // mkdir creates only one level, so the root must exist before the "mode" child can be
            // made.
            dir.mkdir()
        }
        dir = File(dir, "mode")
        if (!dir.exists()) {
            dir.mkdir()
        }
        return dir
    }

    fun makeDirs(dirPath: String): Boolean {
        val file = File(dirPath)
        // Returns true only when nothing existed at the path and mkdirs created it. An existing
        // file or directory gives false, and so does a failed creation.
        return if (!file.exists() && !file.isDirectory) {
            file.mkdirs()
        } else {
            false
        }
    }

    fun getUserDir(userid: String?): File {
        // The user id names a subdirectory of the app's external files area, and a null id gives
        // the root of that area.
        return App.getApplication()!!.applicationContext.getExternalFilesDir(userid)!!
    }

    fun getFolderSize(file: File): Long {
        var size = 0L
        // Adds up file lengths recursively. Directory entries add nothing themselves; only the
        // files inside them count.
        for (fileTemp in file.listFiles()) {
            /**
             * 如果下面还有文件
             */
            if (fileTemp.isDirectory) {
                size += getFolderSize(fileTemp)
            } else {
                size += fileTemp.length()
            }
        }
        return size
    }

    /**
     * bytes转换成 M
     */
    fun formatMegabytes(size: Long): String {
        val df = DecimalFormat("###.#")
        // Divides by 1,048,576, so 1,572,864 bytes gives 1.5 and prints "1.5M". Anything under 0.1
        // MB, about 104,858 bytes, prints "0M".
        val result = (size.toFloat() / (1024 * 1024)).toDouble()
        if (result < 0.1) {
            return "0M"
        }
        return df.format(result) + "M"
    }


    /**
     * bytes转换成 kb 或者 mB
     */
    fun formatKbOrMb(size: Long): String {
        val df = DecimalFormat("###.#")
        val result = (size.toFloat() / (1024 * 1024)).toDouble()
        // Below 1 MB the value is shown in kilobytes: 51,200 bytes gives "50KB", while 2,621,440
        // bytes gives "2.5MB".
        if (result < 1) {
            return df.format(size.toFloat() / 1024).toString() + "KB"
        }
        return df.format(result).toString() + "MB"
    }

    private val UNITS = arrayOf("B", "KB", "MB", "GB")

    fun formatSize(size: Long): String {
        val df = DecimalFormat("0.00")
        var fileSize = size.toFloat()
        var index = 0
        // Each division by 1024 moves one step up UNITS. The strict greater-than keeps exactly
        // 1024 as "1024.00B", while 1536 becomes 1.5 and prints "1.50KB".
        while (fileSize > 1024) {
            fileSize /= 1024f
            index++
        }
        return df.format(fileSize.toDouble()) + UNITS[index]
    }

    fun bytesToGb(size: Long): Float {
        // Uses binary gigabytes, so 1,073,741,824 bytes gives 1.0.
        return (size.toFloat() / 1024 / 1024 / 1024)
    }

    fun formatMb(size: Long): String {
        val df = DecimalFormat("###.##")
        // Shows at most two decimals, so 1,572,864 bytes gives "1.5 MB".
        val result = size.toFloat() / 1024 / 1024
        return "${df.format(result)} MB"
    }

    fun formatSeconds(time: Long): String {
        val df = DecimalFormat("###.##")
        // Treats the input as milliseconds, so 1500 gives "1.5sec".
        return "${df.format(time.toFloat() / 1000)}sec"
    }

    /**
     * 清空目录下所有的文件
     */
    fun clearFolder(file: File) {
        for (fileTemp in file.listFiles()) {
            /**
             * 如果为文件夹，递归清空
             */
            if (fileTemp.isDirectory) {
                // Subdirectories are emptied first because File.delete removes a directory only
                // when it is empty. The folder passed in is itself kept.
                clearFolder(fileTemp)
            }
            fileTemp.delete()
        }
    }

    fun getUriForFile(context: Context?, file: File?): Uri {
        if (context == null || file == null) {
            throw NullPointerException()
        }
        var fileUri: Uri
        // From API 24 on, the FileProvider with this authority returns a content URI. The file
        // must lie under a path the provider shares, otherwise getUriForFile throws
        // IllegalArgumentException. Older versions get a plain file URI.
        if (Build.VERSION.SDK_INT >= 24) {
            fileUri = FileProvider.getUriForFile(
                    context.applicationContext,
                    "com.evrovan.teemo.tr2.fileprovider", file)
        } else {
            fileUri = Uri.fromFile(file)
        }
        return fileUri

    }

    fun copyAssetTree(context: Context, oldPath: String, newPath: String) {
        try {
            // AssetManager.list gives an empty array for a file path. A non-empty list therefore
            // marks a directory, whose entries are copied recursively, and an empty one is opened
            // as a single file.
            val fileNames = context.getAssets().list(oldPath)!!
            if (fileNames.size > 0) {
                val file = File(newPath)
                file.mkdirs()
                for (fileName in fileNames) {
                    copyAssetTree(context, "$oldPath/$fileName", "$newPath/$fileName")
                }
            } else {
                // Streams the asset in 1 KB chunks until read returns 0 or -1.
                context.getAssets().open(oldPath).use { inStream ->
                FileOutputStream(File(newPath)).use { out ->
                val buffer = ByteArray(1024)
                var read = inStream.read(buffer)
                while (read > 0) {
                    out.write(buffer, 0, read)
                    read = inStream.read(buffer)
                }
                out.flush()
                inStream.close()
                out.close()
                }
                }
            }
        } catch (ex: Exception) {
            // Exceptions end the copy and are printed, not rethrown, so the caller gets no result
            // to check.
            ex.printStackTrace()
        }

    }

    @Throws(IOException::class, JSONException::class)
    fun readJson(file: File): JSONObject? {
        if (!file.exists()) {
            return null
        }
        // A missing file or one with no content gives null. Otherwise JSONObject throws
        // JSONException on malformed text.
        val json = readText(file, "UTF-8")!!
        return if (json.isEmpty()) {
            null
        } else {
            JSONObject(json)
        }

    }

    @Throws(IOException::class)
    fun readText(file: File, encoding: String): String? {
        if (!file.exists()) {
            return null
        }
        var content = StringBuilder()
        BufferedReader(FileReader(file)).use { br ->

        var line: String? = br.readLine()
        while (line != null) {
            // Every line gets a trailing newline, so the result ends with "\n" whenever the file
            // has at least one line.
            content.append(line + "\n")
            line = br.readLine()
        }
        br.close()
        }
        return content.toString()
    }

    fun findExtFile(userid: String, index: Int): File {
        val file_list = getUserDir(userid).listFiles()
        if (file_list != null) {
            for (f in file_list) {
                // For index 3 this matches "3.ext.wav" but not "13.ext.wav". The first match in
                // listing order is returned, and File("") means none was found.
                if (f.getName().startsWith("$index.ext.")) {
                    return f
                }
            }
        }
        return File("")
    }

    fun isExtReadable(userid: String, index: Int): Boolean {
        // An existing named file for this index makes the answer false. Otherwise
        // isNotPenFileAndMp3 decides on the ext file, which may be File("").
        if (TranslatePenFiles.getNamedFile(userid, index).exists()) return false
        return isNotPenFileAndMp3(findExtFile(userid, index))
    }

    fun findBestFile(userid: String, index: Int): File {

        val file = TranslatePenFiles.getNamedFile(userid, index)
        var file_list = getUserDir(userid).listFiles()
        var extF: File? = null;
        var mpF: File? = null;
        var badF: File? = null;
        if (file_list != null) {
            // A later match overwrites an earlier one, so when several files of one kind exist,
            // the last one listed wins.
            for (f in file_list) {
                if (f.getName().startsWith("$index" + ".ext.")) {
                    extF = f;
                }
                if (f.getName().startsWith("$index" + ".mp.")) {
                    mpF = f
                }
                if (f.getName().startsWith("$index" + ".bad.")) {
                    badF = f;
                }
            }
        }
        // Order is mp, then the named file, then an ext file unless isPrivateFile flags it, then
        // bad. When none exist the result is File("").
        if (mpF?.exists() == true) return mpF
        if (file != null && file.exists()) return file
        if (extF?.exists() == true && !isPrivateFile(extF)) return extF
        if (badF?.exists() == true) return badF
        return File("")
    }


    fun findExtOrBadFile(userid: String, index: Int): File {
        val file_list = getUserDir(userid).listFiles()
        var extF: File? = null;
        var badF: File? = null;
        if (file_list != null) {
            for (f in file_list) {
                if (f.name.startsWith("$index" + ".ext.")) {
                    extF = f;
                }
                if (f.name.startsWith("$index" + ".bad.")) {
                    badF = f;
                }
            }
        }

        // Prefers ext over bad; the named and mp files are not considered here.
        if (extF?.exists() == true) return extF
        if (badF?.exists() == true) return badF
        return File("")
    }

    /** 从音频设备获取的音频，从优先级最高的排列。
     *  1、mp文件。
     *  2、ext文件。
     *  3、录音文件。
     *  4、实在不行，bad文件
     */
    fun findPlayableFile(userid: String, index: Int): File {

        val file = TranslatePenFiles.getNamedFile(userid, index)
        var file_list = getUserDir(userid).listFiles()
        var extF: File? = null;
        var mpF: File? = null;
        var badF: File? = null;
        if (file_list != null) {
            for (f in file_list) {
                if (f.getName().startsWith("$index" + ".ext.")) {
                    extF = f;
                }
                if (f.getName().startsWith("$index" + ".mp.")) {
                    mpF = f
                }
                if (f.getName().startsWith("$index" + ".bad.")) {
                    badF = f;
                }
            }
        }

        // Unlike findBestFile, ext comes before the named file here and no isPrivateFile check is
        // made.
        if (mpF?.exists() == true) return mpF
        if (extF?.exists() == true) return extF
        if (file != null && file.exists()) return file
        if (badF?.exists() == true) return badF
        return File("")
    }

    fun findNrFile(userid: String, index: Int): File {

        val file_list = getUserDir(userid).listFiles()
        var nrF: File? = null;
        if (file_list != null) {
            for (f in file_list) {
                if (f.getName().startsWith("$index" + ".nr.")) {
                    nrF = f;
                }
            }
        }

        // The result is File("") when no "<index>.nr." file exists.
        if (nrF?.exists() == true) return nrF
        return File("")
    }

    fun markExtAsBad(userid: String, index: Int) {
        var extF: File? = null
        val file_list = getUserDir(userid).listFiles()
        if (file_list != null) {
            for (f in file_list) {
                if (f.getName().startsWith("$index" + ".ext.")) {
                    extF = f;
                }
            }
        }

        if (extF?.exists() == true) {
            // For index 7, "7.ext.wav" becomes "7.bad.wav" in the same directory. The rename
            // result is only logged.
            val newName = extF!!.name.replace("$index" + ".ext.", "$index" + ".bad.")
            val parent = extF!!.parentFile

            val ret = extF!!.renameTo(File(parent.absolutePath + "/" + newName))
            logDebug(this, "badFileRename ret:$ret")
        }
    }

    fun renameExtToBad(path: String) {
        val extFile = File(path)
        if (!extFile.exists()) {
            return
        }
        // String.replace swaps every ".ext" in the path, so "/d/5.ext.wav" becomes "/d/5.bad.wav".
        // A missing file or one without ".ext" is left as is.
        if (extFile.name.contains(".ext")) {
            extFile.renameTo(File(path.replace(".ext", ".bad")))
        }
    }

    fun getFileSuffix(deviceType: String, recordType: RecordType): String {
        // The suffix follows the pen config's record file type. Only the opus type looks at
        // recordType: Music gives ".mp.wav", which carries the ".mp." marker the lookups search
        // for, and anything else gives ".opus". Every other type gives ".avc".
        return if (PenConfigFactory.createConfig(deviceType).recordFileType == RecordFileType.RFT_SOGOU_AVO) {
            ".avo"
        } else if (PenConfigFactory.createConfig(deviceType).recordFileType == RecordFileType.RFT_SOGOU_AVM) {
            ".avm"
        } else if (PenConfigFactory.createConfig(deviceType).recordFileType == RecordFileType.RFT_SOGOU_OPUS) {
            if (recordType == RecordType.Music) {
                ".mp.wav"
            } else {
                ".opus"
            }
        }
        else {
            ".avc"
        }
    }

    fun getExtension(filename: String?): String {
        if (filename == null) return ""
        // Splits at the first dot, so "3.ext.wav" yields "ext.wav" and a name with no dot yields
        // "".
        val index = filename.indexOf(".")
        return if (index < 0) {
            ""
        } else {
            filename.substring(index + 1)
        }
    }

    fun copyAssetFiles(context: Context, assetsPath: String, savePath: String) {
        try {
            val fileNames = context.getAssets().list(assetsPath)
            // Uses the same directory-or-file test as copyAssetTree, but with buffered streams and
            // a loop that runs until read returns -1.
            if (fileNames!!.isNotEmpty()) {
                // directory
                val file = File(savePath)
                file.mkdirs()
                for (fileName in fileNames) {
                    copyAssetFiles(context, "$assetsPath/$fileName", "$savePath/$fileName")
                }
            } else { // file
                BufferedInputStream(context.getAssets().open(assetsPath)).use { `is` ->
                BufferedOutputStream(FileOutputStream(File(savePath))).use { fos ->
                val buffer = ByteArray(1024)
                var byteCount = `is`.read(buffer)
                while (byteCount != -1) {
                    fos.write(buffer, 0, byteCount)
                    byteCount = `is`.read(buffer)
                }
                fos.flush()
                `is`.close()
                fos.close()
                }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    /**
     * 将文件转成base64 字符串
     */
    fun encodeFileBase64(file: File): String {
        try {
            //将文件转化为字节数组字符串，并对其进行Base64编码处理

            FileInputStream(file).use { `in` ->
            val data = ByteArray(file.length().toInt())
            `in`.read(data)
            `in`.close()
            return Base64.encodeToString(data, Base64.DEFAULT)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return ""
    }


    fun getAbsoluteDir(saveDir: String): String {
        // Works like getUserDir but creates the directory when it is missing and returns its
        // absolute path as a string.
        val tttDir = App.getApplication()!!.applicationContext.getExternalFilesDir(saveDir)
        if (!tttDir!!.exists()) {
            tttDir.mkdir()
        }
        return tttDir!!.absolutePath
    }
}
