/*
 * Exports one recording session to a local file for the current user. It loads the record and
 * session through the manager's DAOs and builds an ExportToDocxRequest from the login sgid, the
 * device id, the record id and the content from manager.buildRecordContent. WORD goes through
 * exportToDocxV2, whose response content is downloaded with HttpUtils.requestSync and streamed to
 * disk. Every other type goes through exportToDocx, whose content string is written directly. Both
 * paths clear the export folder, write into a new timestamped subfolder, and report either the
 * File to callback or a localized message to errorTips.
 */
package com.evrovan.teemo.translatepen.manager

import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.analytics.MiddleAPIManager
import com.evrovan.teemo.translatepen.bean.ExportToDocxRequest
import com.evrovan.teemo.translatepen.business.shorthand.view.ExportType
import com.evrovan.teemo.translatepen.util.ByteUtil
import com.evrovan.teemo.translatepen.util.DeviceIdUtil
import com.evrovan.teemo.translatepen.util.FileUtils2
import com.evrovan.teemo.translatepen.util.HttpUtils
import com.evrovan.teemo.translatepen.util.StringUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Date

/**
 * Runs as a plain function object: callback receives the written file and errorTips a user-facing
 * message.
 */
class ExportRecordTask internal constructor(private val manager: RecordManager, private val sessionId: Int?, private val exportType: ExportType, private val callback: (File) -> Unit, private val errorTips: (String) -> Unit) : () -> Unit {
    override fun invoke() {
        exportRecord()
    }

    internal fun exportRecord() {
        val userId = App.getInstance()?.userId!!
        // Expects a logged-in user id and a non-null sessionId, because the `!!` operators throw
        // when either is null.
        val record = manager.recordDao.getRecord(userId, sessionId!!)
        val session = manager.contentDao.getSessionByType(userId, sessionId)
        val fileName = session?.title
        // When no record exists for this user and session, neither callback nor errorTips is
        // called.
        if (record != null) {
            val pid = record.recordId
            val sgid = manager.userDao.getLoginUser()?.pstSgid
            val deviceId = DeviceIdUtil.getUniqueId(App.getApplication()!!)
            val content = manager.buildRecordContent(sessionId, record.currentSpeaker, record.smooth)
            // The login sgid and the built content must be non-null here, or `!!` throws before
            // any request is sent.
            val request = ExportToDocxRequest(sgid!!, deviceId, pid, content!!)
            val fatherPath = FileUtils2.getFileRoot().absolutePath + "/export/"
            // Each export lands in its own subfolder under export/, named by the current epoch
            // milliseconds.
            val filePath = "$fatherPath${Date().time}/"
            if (exportType == ExportType.WORD) {
                MiddleAPIManager.getInstance().exportToDocxV2(request, { response ->
                    if (response.status.code == "SUCCESS") {
                        val suffix = ".doc"
                        val name = App.getApplication()?.getString(R.string.export_text_file_name)
                        // The name is the safe session title, then the localized export name, then
                        // the suffix. Any '/' becomes "%2f", so "a/b.doc" turns into "a%2fb.doc"
                        // and cannot open a subdirectory.
                        val pathName = StringBuilder().append(StringUtils.toSafeName(fileName)).append(name).append(suffix).toString().replace("/", "%2f")
                        // Deletes the whole export folder, including earlier exports, so only the
                        // newest export stays on disk.
                        ByteUtil.deleteRecursively(File(fatherPath))
                        val saveFile = File(filePath + pathName)
                        // requestSync performs the download on whatever thread runs this response
                        // callback.
                        val download = HttpUtils.requestSync(response.content)
                        // only a completed write of the downloaded file counts as success
                        var result = false
                        if (download != null && download.isSuccessful) {
                            val responseBody = download.body()
                            if (responseBody != null) {
                                val targetFile = File(filePath)
                                // The delete above removed the parent folder, so mkdirs recreates
                                // both export/ and the timestamped folder.
                                if (!targetFile.exists()) {
                                    targetFile.mkdirs()
                                }
                                var inputStream: InputStream? = null
                                var fos: FileOutputStream? = null
                                try {
                                    inputStream = download.body()!!.byteStream()
                                    fos = FileOutputStream(saveFile)
                                    val bytes = ByteArray(2048)
                                    var length = 0
                                    // Copies in 2048-byte chunks until read returns -1 at end of
                                    // stream.
                                    while (inputStream.read(bytes).also { length = it } != -1) {
                                        fos.write(bytes, 0, length)
                                    }
                                    fos.flush()
                                    // Set only after every byte is written and flushed, so any
                                    // exception leaves result false and shows the write-error
                                    // message.
                                    result = true
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    result = false
                                } finally {
                                    // The response body is closed whatever the outcome, and the
                                    // two streams are closed separately afterwards.
                                    responseBody.close()
                                    try {
                                        inputStream?.close()
                                        fos?.close()
                                    } catch (e: IOException) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                        } else {
                            // A null or unsuccessful download leaves result false, so the user
                            // sees the write-file error, not a network error.
                            download?.body()?.close()
                        }
                        if (result) {
                            callback.invoke(saveFile)
                        } else {
                            App.getApplication()?.getString(R.string.recording_write_file_error)?.let {
                                errorTips.invoke(it)
                            }
                        }
                    } else if (response.status.code == "RECORD_NOT_EXIST") {
                        App.getApplication()?.getString(R.string.export_non_save_cloud)?.let {
                            errorTips.invoke(it)
                        }
                    }
                }, { e ->
                    App.getApplication()?.getString(R.string.export_failed)?.let { errorTips.invoke(it) }
                })
            } else {
                MiddleAPIManager.getInstance().exportToDocx(exportType, request, { response ->
                    if (response.status.code == "SUCCESS") {
                        // WORD never reaches this branch, and any type without a mapping falls
                        // back to ".txt".
                        val suffix = when (exportType) {
                            ExportType.TXT -> ".txt"
                            ExportType.SRT -> ".srt"
                            ExportType.PDF -> ".pdf"
                            else -> ".txt"
                        }
                        val name = App.getApplication()?.getString(R.string.export_text_file_name)
                        val pathName = StringBuilder().append(StringUtils.toSafeName(fileName)).append(name).append(suffix).toString().replace("/", "%2f")
                        ByteUtil.deleteRecursively(File(fatherPath))
                        var bytes = response.content.toByteArray()
                        // Empty content is replaced by a single space, so a non-empty file is
                        // always written.
                        if (bytes.isEmpty()) {
                            bytes = " ".toByteArray()
                        }
                        ByteUtil.writeFile(bytes, filePath, pathName)
                        // The File handed back is built from the same folder and name passed to
                        // ByteUtil.writeFile.
                        callback.invoke(File(filePath, pathName))
                    } else if (response.status.code == "RECORD_NOT_EXIST") {
                        App.getApplication()?.getString(R.string.export_non_save_cloud)?.let {
                            errorTips.invoke(it)
                        }
                    }
                }, { e ->
                    App.getApplication()?.getString(R.string.export_failed)?.let { errorTips.invoke(it) }
                })
            }
        }
    }
}
