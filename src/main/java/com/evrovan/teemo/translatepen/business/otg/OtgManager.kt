/*
 * Connects the app to the pen over USB OTG: it finds a mass storage device, opens its first
 * partition, reads a 16-digit serial from a text file in the root, and then lists, downloads,
 * saves or deletes recorded sessions through OtgDownloadManager. Discovery, setup and release run
 * as messages on one background HandlerThread, so these steps never overlap. State changes are
 * sent to registered listeners on the main handler. The download path compares each pen session
 * with local database rows, cloud records and audio files already on disk. It then queues Session
 * and FileTask rows only for the work that is still missing.
 */
package com.evrovan.teemo.translatepen.business.otg

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.usb.UsbManager
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.text.TextUtils
import com.github.mjdev.libaums.UsbMassStorageDevice
import com.github.mjdev.libaums.fs.UsbFile
import com.github.mjdev.libaums.fs.UsbFileInputStream
import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.k.util.e
import com.evrovan.teemo.log.util.buildRangeJson
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.hardware.otg.FileStatus
import com.evrovan.teemo.translatepen.hardware.otg.OtgManagerState
import com.evrovan.teemo.translatepen.hardware.otg.OtgSession
import com.evrovan.teemo.translatepen.hardware.otg.OtgStateListener
import com.evrovan.teemo.translatepen.manager.StickManager
import com.evrovan.teemo.translatepen.manager.SyncSessionTask
import com.evrovan.teemo.translatepen.manager.TranslatePenFiles
import com.evrovan.teemo.translatepen.room.FileTask
import com.evrovan.teemo.translatepen.room.FrontStatus
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.RecognizeStatus
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.room.SyncStatus
import com.evrovan.teemo.translatepen.util.LocaleUtil
import com.evrovan.teemo.translatepen.util.TimeUtils
import java.io.IOException
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

/**
 * Accessed as the process-wide INSTANCE. All USB and file-system fields are written on syncThread,
 * while the public methods read them from whichever thread calls them.
 */
class OtgManager : com.evrovan.teemo.translatepen.hardware.otg.OtgManager() {


    /**
     * Runs MSG_DISCOVER, MSG_SETUP and MSG_RELEASE one at a time, in the order they were sent.
     */
    private val syncThread: HandlerThread = HandlerThread("SyncThread")
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the instance, so
     * listener callbacks arrive on that thread.
     */
    private val mainHandler: Handler = Handler()


    private val MSG_DISCOVER = 1

    private val MSG_SETUP = 2

    private val MSG_RELEASE = 3

    /**
     * Properties and init blocks run in declaration order. The thread must be started here, before
     * syncHandler below asks for syncThread.looper.
     */
    init {
        syncThread.start()
    }

    companion object {
        /**
         * Built on first access under a lock, so only one HandlerThread and USB connection exists.
         */
        val INSTANCE: OtgManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { OtgManager() }
    }

    /**
     * Each DAO is created on first use and needs App.application to be set by then, or the !!
     * throws.
     */
    private val sessionDao by lazy { MyDatabase.getDatabase(App.application!!).sessionDao() }

    private val cloudDao by lazy { MyDatabase.getDatabase(App.application!!).cloudDao() }

    private val fileTaskDao by lazy { MyDatabase.getDatabase(App.application!!).fileTaskDao() }

    /**
     * Routes the three message codes to their private workers on syncThread. Any other code, or a
     * null message, is ignored.
     */
    private val syncHandler: Handler = object : Handler(syncThread.looper) {
        override fun handleMessage(msg: Message?) {
            when (msg?.what) {
                MSG_DISCOVER -> findUsbDevice()
                MSG_SETUP -> initFileSystem()
                MSG_RELEASE -> releaseDevice()
            }
        }

    }

    /**
     * Set as soon as a device is found, even before permission is granted. While it is non-null,
     * disconnect() will not start another discovery.
     */
    private var massStorageDevice: UsbMassStorageDevice? = null

    /**
     * Root directory of the first partition. It is non-null only after a successful setup, and
     * every file operation here starts from it.
     */
    private var currentFileSystem: UsbFile? = null

    /**
     * Last four digits of the serial read from the pen. While set, it takes precedence over any
     * Bluetooth address passed in.
     */
    private var deviceId: String? = null

    /**
     * Full 16-digit serial read from the pen, which resolveDeviceSn prefers over the supplied SN.
     */
    override var deviceAddress: String? = null

    /**
     * Returns true once the pen is connected and the listing is requested, and false otherwise.
     * The boolean says nothing about what the listing callback later saves.
     */
    private fun downloadSessions(btAddress: String?, deviceSN: String?, sessionId: Int?): Boolean {
        d("otg download Sessions")
        val deviceId = resolveDeviceId(btAddress)

        val sn = resolveDeviceSn(deviceSN) ?: ""
        val root = currentFileSystem

        if (deviceId?.isNotEmpty() == true && root != null) {
            // Real-time streaming and the other sync task are stopped before the pen's files are
            // read.
            StickManager.instance.stopRealTime()


            SyncSessionTask.getInstance().stop()


            OtgDownloadManager.INSTANCE.listSessions(root, deviceId, sn) { sessions ->

                if (sessionId != null) {
                    // The requested session is marked Syncing unless it is already Synchronized or
                    // Finish.
                    val localSession = sessionDao.getSessionByType(App.instance?.userId, sessionId)
                    if (localSession != null && localSession.syncStatus != SyncStatus.Synchronized && localSession.syncStatus != SyncStatus.Finish) {
                        sessionDao.updateSyncStatus(App.instance?.userId, sessionId, SyncStatus.Syncing)
                    }
                }
                if (sessions != null) {
                    prepareSessions(sessions, sn)
                    // Saving is skipped only for a full download (no sessionId) whose first
                    // remaining session is locally paused. A targeted download always saves.
                    val pause = sessionId == null && sessions.firstOrNull()?.localStatus == SyncStatus.Pause

                    //将指定的上传会话放到第一项
                    if (sessionId != null) {
                        val session = sessions.find { it.sessionId == sessionId }
                        if (session != null) {
                            sessions.remove(session)
                            sessions.add(0, session)
                        }
                    }
                    d("session.size: ${sessions.size} sessionId: ${sessionId.toString()} isPause: $pause ")
                    if (!pause) {
                        OtgDownloadManager.INSTANCE.saveSessions(sessions)
                    }
                }
            }
            return true
        }
        d("no deviceId found")
        return false
    }


    /**
     * realop is passed straight through to OtgDownloadManager.clearSession.
     */
    override fun stopDownloadAllSession(realop: Boolean) {
        d("otg stop download all Session")
        OtgDownloadManager.INSTANCE.clearSession(realop)
    }

    /**
     * 下载当前会话
     */
    override fun reportProgress(sessionId: Int) {
        d("otg start download all session $sessionId")
        // Downloads everything still pending, with the given session moved to the front of the
        // queue.
        downloadSessions(StickManager.instance.deviceInfo.id, StickManager.instance.deviceInfo.sn, sessionId)
    }

    /**
     * 下载会话
     *
     */
    override fun connect() {
        d("otg start download all session")
        // Starts a full download of all pending sessions, with no session prioritised.
        downloadSessions(StickManager.instance.deviceInfo.id, StickManager.instance.deviceInfo.sn, null)
    }

    /**
     * Lists the pen's sessions without touching the database. The callback gets null right away
     * when the pen is not connected or no device id can be resolved.
     */
    override fun querySessions(bluetoothId: String, sn: String, function: (sessions: ArrayList<OtgSession>?) -> Unit) {
        val deviceId = resolveDeviceId(bluetoothId)
        val root = currentFileSystem
        if (deviceId?.isNotEmpty() == true && root != null) {
            OtgDownloadManager.INSTANCE.listSessions(root, deviceId, sn) { sessions ->
                d("sessions: $sessions")
                function(sessions)
            }
        } else {
            d("no deviceId found")
            function(null)
        }
    }

    /**
     * Loads one session of the given type from the pen and saves it. Afterwards it closes every
     * AVC, WAV and text handle of that session, because nothing else uses them here.
     */
    override fun addRecord(sessionId: Int, recordType: RecordType) {
        val btAddress = resolveDeviceId(StickManager.instance.deviceInfo.id)
        val deviceSN = resolveDeviceSn(StickManager.instance.deviceInfo.sn) ?: ""
        val root = currentFileSystem
        if (btAddress?.isNotEmpty() == true && root != null) {
            OtgDownloadManager.INSTANCE.getSession(root, btAddress, deviceSN, sessionId, recordType) { session ->
                if (session != null) {
                    OtgDownloadManager.INSTANCE.saveSession(session)
                    for (file in session.files) {
                        file.avcFile.close()
                        file.wavFile?.close()
                        file.txtFile?.close()
                    }
                }
            }
        } else {
            d("no deviceId found")
        }
    }

    /** Deletes the session's .AVC and its .WAV/.DAT siblings from the pen's storage. */
    override fun deleteRecord(sessionId: Int, recordType: RecordType) {
        // Returns silently when no file system is mounted. The delete work happens only inside the
        // getSession callback.
        val root = currentFileSystem ?: return
        OtgDownloadManager.INSTANCE.getSession(root, "", "", sessionId, recordType) { session ->
            session?.files?.forEach { it.avcFile.delete(); it.wavFile?.delete(); it.txtFile?.delete() }
        }
    }

    /**
     * Returns null unless the state is CONNECT_SUCCESS with a mounted root. Otherwise it returns
     * the serial read from the pen, or the supplied SN if no serial was read. An empty supplied SN
     * becomes null.
     */
    private fun resolveDeviceSn(deviceSN: String?): String? {

        return if (state == OtgManagerState.CONNECT_SUCCESS && currentFileSystem != null) {
            deviceAddress ?: if (TextUtils.isEmpty(deviceSN)) null
            else deviceSN
        } else null
    }

    /**
     * Same rule as resolveDeviceSn, but it prefers the four-digit deviceId from the pen over the
     * supplied Bluetooth address.
     */
    private fun resolveDeviceId(btAddress: String?): String? {
        return if (state == OtgManagerState.CONNECT_SUCCESS && currentFileSystem != null) {
            deviceId ?: if (TextUtils.isEmpty(btAddress)) null
            else btAddress
        } else null
    }

    /**
     * Marks each pen session DOWNLOAD or NOT_NEED_DOWNLOAD and drops the NOT_NEED_DOWNLOAD ones
     * from the list. For the rest, it inserts any missing Session and FileTask rows. Only local
     * sessions with the same SN are used for matching.
     */
    private fun prepareSessions(sessions: ArrayList<OtgSession>, deviceSN: String?) {
        //去重,更新session的状态,以及同步状态
        val localSessions = sessionDao.getAllSession(App.instance?.userId).filter { it.sn == deviceSN }
        val clouds = cloudDao.getClouds(App.instance?.userId)
        for (session in sessions) {
            val localSession: Session? = localSessions.find { it.remoteId == session.sessionId }

            val cloud = clouds.find { it.remoteId == session.sessionId }


            var needDownload = false

            // A session unknown locally is downloaded only if the cloud has no record of it
            // either.
            if (localSession == null) {

                if (cloud != null) {
                    d("cloud not null")
                    session.status = FileStatus.NOT_NEED_DOWNLOAD
                } else {
                    session.status = FileStatus.DOWNLOAD
                    session.localStatus = com.evrovan.teemo.translatepen.room.SyncStatus.Created
                }

            } else if (setOf(com.evrovan.teemo.translatepen.room.SyncStatus.Delete,
                            com.evrovan.teemo.translatepen.room.SyncStatus.Finish,
                            com.evrovan.teemo.translatepen.room.SyncStatus.Remove,
                            com.evrovan.teemo.translatepen.room.SyncStatus.Recording,
                            com.evrovan.teemo.translatepen.room.SyncStatus.Synchronized)
                            .contains(localSession.syncStatus)) {
                session.status = FileStatus.NOT_NEED_DOWNLOAD
                session.localStatus = localSession.syncStatus
            } else if (cloud != null) { // 数据已上传云端忽略本地更新
                d("cloud not null")
                session.status = FileStatus.NOT_NEED_DOWNLOAD
            } else {
                // Example: the local session is Pause, there is no cloud record, and it has two
                // files. File 1's audio length equals avcFile.length, but file 2's audio is
                // missing. File 1 becomes FINISH and file 2 becomes DOWNLOAD, so the session stays
                // in the list as DOWNLOAD.
                for (file in session.files) {
                    val avcFile = file.avcFile
                    val audioFile = TranslatePenFiles.getAudioFile(App.instance!!.userId, session.sessionId, file.fileId, localSession.sn)
                    d("file: ${file.fileId} ${audioFile} ${audioFile.exists()} ${audioFile.length()}")
                    // A file counts as present only when the local audio file exists and its
                    // length equals avcFile.length.
                    if (!audioFile.exists() || avcFile.length != audioFile.length()) {
                        needDownload = true
                        file.status = FileStatus.DOWNLOAD
                    } else {
                        file.status = FileStatus.FINISH
                    }
                }
                // When every file is already on disk, the local row is promoted to Synchronized
                // and the session is dropped below.
                if (!needDownload) {
                    d("all file download update session status")
                    session.status = FileStatus.NOT_NEED_DOWNLOAD
                    sessionDao.updateSyncStatus(App.instance?.userId, session.sessionId, com.evrovan.teemo.translatepen.room.SyncStatus.Synchronized)
                } else {
                    session.status = FileStatus.DOWNLOAD
                }
                session.localStatus = localSession.syncStatus
            }
            d("sessionId: ${session.sessionId} status: ${session.status} recordType: ${session.recordType} localSession: ${localSession?.syncStatus}")
        }
        sessions.removeAll { it.status == FileStatus.NOT_NEED_DOWNLOAD }


        val builder = StringBuilder("[")
        for (session in sessions) {
            d(session.toString())

            builder.append("${session.sessionId},")
            val sessionId = session.sessionId

            // This lookup is by user and remoteId only, so a matching row with another SN would
            // also stop the insert.
            val localSession = sessionDao.getSessionByType(App.instance?.userId, sessionId)

            if (localSession == null) {
                // The session id is treated as seconds since the epoch. That value becomes both
                // the creation time and the updatedAt time.
                val currentTime = TimeUtils.secondsToMillis(sessionId)
                val calendar = Calendar.getInstance()
                calendar.timeInMillis = currentTime
                val recordName = TimeUtils.formatDateFromSeconds(sessionId) + TimeUtils.getString(R.string._record)
                // In the China locale the name is the date followed by the record suffix. In any
                // other locale, a prefix string comes before the date.
                val saveName = if (LocaleUtil.currentLocale() == Locale.CHINA) recordName else TimeUtils.getString(R.string.recording_on_date) + TimeUtils.formatDateFromSeconds(sessionId)

                val newSession = Session(session.deviceId,
                        sessionId,
                        session.sn,
                        SessionType.Shorthand,
                        saveName,
                        "",
                        currentTime,
                        SyncStatus.Created,
                        FrontStatus.Created,
                        RecognizeStatus.Created,
                        1,
                        isNew = 1,
                        userId = App.instance?.userId,
                        updatedAt = currentTime)
                d("otg insert Session ${newSession.id}")
                sessionDao.insertSession(newSession)

                // The session's level is set from the pen's reported duration, right after the
                // insert.
                sessionDao.setSessionLevel(App.instance?.userId, session.sessionId, session.duration)
            }
            for (file in session.files) {
                // Existing tasks are left untouched, so repeated downloads do not reset their
                // progress.
                val existingTask = fileTaskDao.findFileTask(App.instance?.userId, sessionId, file.fileId)
                if (existingTask == null) {
                    // The id is deviceId_sessionId_fileId, for example "3456_1600000000_2". It
                    // starts with no progress, an empty range list from buildRangeJson(0), and all
                    // statuses set to Created.
                    val task = FileTask("${session.deviceId}_${sessionId}_${file.fileId}",
                            session.deviceId,
                            session.sn,
                            sessionId,
                            file.fileId,
                            System.currentTimeMillis(),
                            file.duration,
                            0,
                            buildRangeJson(0),
                            SyncStatus.Created,
                            FrontStatus.Created,
                            RecognizeStatus.Created,
                            0)
                    d("otg insert FileTask ${task.id}")
                    fileTaskDao.insertFileTask(task)
                }
            }
        }
        d("otg download session.size = ${sessions.size} ${builder.append("]")}")
    }


    /**
     * This override only starts USB discovery, and only when no device is held yet. It does not
     * release anything.
     */
    override fun disconnect() {
        d("discoverDevice ${massStorageDevice == null}")
        if (massStorageDevice == null) {
            syncHandler.sendEmptyMessage(MSG_DISCOVER)
        }

    }

    private fun findUsbDevice() {
        // A missing USB service, missing USB host support or no attached storage device each end
        // in NOT_CONNECT.
        val usbManager = App.application!!.getSystemService(Context.USB_SERVICE) as UsbManager? ?: run {
            d("no usb manager")
            updateState(OtgManagerState.NOT_CONNECT)
            return
        }
        if (!App.application!!.packageManager.hasSystemFeature(PackageManager.FEATURE_USB_HOST)) {
            d("no feature usb host")
            updateState(OtgManagerState.NOT_CONNECT)
            return
        }

        // 寻找USBStorage的设备
        val devices = UsbMassStorageDevice.getMassStorageDevices(App.application!!)
        d("usb device ${devices.size}")
        if (devices.size == 0) {
            d("no device found!")
            updateState(OtgManagerState.NOT_CONNECT)
            return
        }
        // Only the first mass storage device is used, even when several are attached.
        massStorageDevice = devices[0]

        val usbDevice = massStorageDevice?.let { d ->
            d.usbDevice
        }
        // With permission already granted, setup is queued at once. Otherwise the system prompt
        // replies with a broadcast carrying OtgReceiver's action.
        if (usbDevice != null && usbManager.hasPermission(usbDevice)) {
            d("has permission")
            connectSuccessSetup()
        } else if (usbDevice != null) {
            d("request permission")
            val intent = Intent(OtgReceiver.ACTION_USB_PERMISSION)
            // Setting the package means only this app receives the permission-result broadcast.
            intent.`package` = App.application!!.packageName
            usbManager.requestPermission(usbDevice, PendingIntent.getBroadcast(App.application!!, 0, intent, 0))

        }

    }

    /**
     * Posts setup to syncThread, so the call is allowed from any thread, for example after
     * permission is granted.
     */
    fun connectSuccessSetup() {
        syncHandler.sendEmptyMessage(MSG_SETUP)
    }

    /**
     * Initializes the device, takes partition 0's root and reads the serial, then reports
     * CONNECT_SUCCESS. If there is no partition, the root stays null, so the resolve methods still
     * return null.
     */
    private fun initFileSystem() {
        try {
            massStorageDevice?.init()
            //获取分区
            val partition = massStorageDevice?.partitions?.getOrNull(0)
            //获取文件系统
            val fileSystem = partition?.fileSystem
            //打印出文件系统信息
            d("Capacity: " + fileSystem?.capacity)
            d("Occupied Space: " + fileSystem?.occupiedSpace)
            d("Free Space: " + fileSystem?.freeSpace)
            d("Chunk size: " + fileSystem?.chunkSize)
            d("UsbDevice: " + massStorageDevice?.usbDevice.toString())

            //	保存根目录，后续操作都基于这个
            currentFileSystem = fileSystem?.rootDirectory

            readDeviceSn()

            updateState(OtgManagerState.CONNECT_SUCCESS)
        } catch (e: IOException) {
            this.e("error setting up device")
            // The release message is queued behind this one on syncThread, so cleanup runs after
            // this handler returns.
            release()
            e.printStackTrace()
        }
    }

    /**
     * Reads the first root entry whose name ends in ".TXT". If it has fewer than 16 bytes, nothing
     * is set.
     */
    private fun readDeviceSn() {
        if (currentFileSystem == null) {
            deviceId = null
            deviceAddress = null
            return
        }
        val rootFiles = currentFileSystem!!.listFiles()

        val txts = ArrayList<UsbFile>()

        for (file in rootFiles) {
            val fileName = file.name
            if (fileName.endsWith(".TXT")) {
                txts.add(file)
                break
            }
        }

        // Only the first 1024 bytes are examined, so the serial must appear within them.
        val buffer = ByteArray(1024)

        for (txt in txts) {
            var content: UsbFileInputStream? = null
            try {
                content = UsbFileInputStream(txt)
                val readCount = content.read(buffer)
                d("count: $readCount")
                if (readCount < 16) {
                    continue
                }
                val tmp = buffer.copyOfRange(0, readCount)

                val gbk = charset("GBK")
                val str = String(tmp, gbk)
                d("str: $str")

                // The first run of 16 consecutive digits wins. For "1234567890123456",
                // deviceAddress gets all 16 digits and deviceId gets "3456", from index 12 on.
                val list = "[0-9]{16}".toRegex().findAll(str).toList()
                if (list.isNotEmpty()) {
                    deviceAddress = list[0].value

                    val digits = list[0].value
                    deviceId = digits.substring(12)
                    this.d("deviceSN: $deviceAddress deviceId: $deviceId")
                    break
                }

            } catch (e: IOException) {
                e.printStackTrace()
            } finally {
                content?.close()
            }
        }

    }


    /**
     * Cleanup runs on syncThread, after any setup or discovery already queued.
     */
    override fun release() {
        syncHandler.sendEmptyMessage(MSG_RELEASE)
    }

    /**
     * Resets every connection field to null, so both resolve methods return null until the next
     * setup.
     */
    private fun releaseDevice() {
        massStorageDevice?.close()
        massStorageDevice = null
        currentFileSystem = null
        deviceId = null
        deviceAddress = null

        OtgDownloadManager.INSTANCE.clearSession()
        updateState(OtgManagerState.NOT_CONNECT)
    }


    override var state: OtgManagerState = OtgManagerState.NOT_CONNECT

    /**
     * Repeating the current state does nothing, so listeners hear only real transitions.
     */
    private fun updateState(currentState: OtgManagerState) {
        if (state == currentState) {
            return
        }
        val lastState = state
        state = currentState
        d("otg currentState: $state")
        // Listeners are called 100 ms later on the main handler. They get the old state as it was
        // at the time of this call, but state is read again when the callback runs.
        mainHandler.postDelayed({
            for (l in listeners) {
                l.onStateChange(lastState, state)
            }
        }, 100)
    }


    /**
     * A plain list shared by the callers of add/remove and by the posted callbacks.
     */
    private val listeners = arrayListOf<OtgStateListener>()

    /**
     * A listener that is already registered is not added twice, so it gets each change once.
     */
    override fun addListener(listener: OtgStateListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    override fun removeListener(listener: OtgStateListener) {
        listeners.remove(listener)
    }
}
