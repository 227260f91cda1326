/*
 * Reassembles the data the pen streams as fixed-layout packets: bytes 0-2 hold the index, byte 3
 * the payload size, and the payload follows. doBuffer starts a transfer on the first numbered
 * packet and passes payloads through handleData to the WorkerListener. It treats index 0 as an end
 * packet. doEnd reports at most once per worker: it computes transfer statistics, sends two
 * analytics pings, picks a SyncStatus from the end flag and the interrupt code, then calls onStop.
 * state only moves forward from waiting to downloading to stopped.
 */
package com.evrovan.teemo.translatepen.manager

import android.arch.lifecycle.MutableLiveData
import com.evrovan.teemo.bluetooth.PenTransform
import com.evrovan.teemo.k.util.d
import com.evrovan.teemo.k.util.e
import com.evrovan.teemo.k.util.log
import com.evrovan.teemo.k.util.s
import com.evrovan.teemo.log.Logu
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.preference.Preference
import com.evrovan.teemo.translatepen.room.SyncStatus
import com.evrovan.teemo.translatepen.util.ByteUtil
import com.evrovan.teemo.translatepen.util.FileUtil
import java.io.IOException

/**
 * onStop runs once, right after listener.onEnd, when the worker stops.
 */
class StickWorker(var mySessionId: Int,var myFileId: Int,
                  val listener: WorkerListener, var onStop : (()-> Unit)? = null) : StreamWorker
{
    companion object {
        val downloadInfo = MutableLiveData<String>()
    }

    // STATE_WAIT (0) also seeds the counters and startTime, so startTime stays 0 until a start
    // packet arrives, and doEnd then skips the statistics.
    private var STATE_WAIT = 0
    private var crc16 = 0
    private var interrupt = STATE_WAIT
    private var lastIndex = STATE_WAIT
    private var packageNum = STATE_WAIT
    private var startIndex = STATE_WAIT
    private var startTime = STATE_WAIT.toLong()

    private val STATE_DOWNLOADING = 1
    private val STATE_STOP = 2

    // End flag, set from the end packet or from setTail; it starts at 1, so a stop before any end
    // flag is reported as Synchronized.
    private var eod = STATE_DOWNLOADING //硬件结束标志
    private val id = System.currentTimeMillis()

    var state = STATE_WAIT
    var name: String = ""

    // Stored through Preference; doEnd writes the last transfer's statistics text here.
    private var lastSpeed by Preference("lastSpeed", "")

    override fun doStart(sessionId: Int, fileId: Int) {
    }

    // For the c1 pen model, pairs of 80-byte payloads (odd index, then even index) are joined here
    // into one 160-byte block.
    val tempBuffer = ByteArray(160)

    override fun doBuffer(buffer: ByteArray) {
        // Once stopped, further packets are ignored.
        if (state < STATE_STOP) {
            try {
                val pos1 = buffer.copyOfRange(0, 3)
                val index = ByteUtil.toInt(pos1)
                val pos3 = buffer.copyOfRange(3, 4)
                val dataSize = ByteUtil.toInt(pos3)
                // && binds tighter than ||. A nonzero index while waiting starts the transfer.
                // Index 1 during a download resets startTime and startIndex without clearing
                // packageNum or lastIndex.
                if (index != 0 && state == STATE_WAIT || index == 1 && state == STATE_DOWNLOADING) {
                    d(" $name doBuffer state=$state index=$index")
                    state = STATE_DOWNLOADING
                    startTime = System.currentTimeMillis()
                    startIndex = index
                    listener.onStart(startIndex)
                    d(" $name startTime:$startTime, startIndex:$startIndex")
                    handleData(buffer)
                } else if (index == 0 && (state == STATE_DOWNLOADING || state == STATE_WAIT)) {
                    d(" $name doBuffer state=$state index=$index")
                    val pos2 = buffer.copyOfRange(4, 5)
                    val endSize = ByteUtil.toInt(pos2)
                    eod = endSize
                    if (eod != 3) {
                        doEnd()
                    }
                }else if (state == STATE_DOWNLOADING) {
                    handleData(buffer)
                }
                // Only logged: a size other than 80 dumps every byte of the packet, but the packet
                // was already handled above.
                if (dataSize != 80) {
                    log("ERROR DATA SIZE = $dataSize!!")
                    val buf = StringBuffer()
                    for (x in buffer) {
                        buf.append(ByteUtil.toInt(x))
                        buf.append(",")
                    }
                    log("== $buf")
                }
            } catch (e: Exception) {
                Logu.e(e)
            }
        }
    }


    @Throws(IOException::class)
    fun handleData(buffer: ByteArray) {
        val pos3 = buffer.copyOfRange(3, 4)
        val dataSize = ByteUtil.toInt(pos3)
        val pos1 = buffer.copyOfRange(0, 3)
        val index = ByteUtil.toInt(pos1)
        if (index == lastIndex)
            return

        lastIndex = index
        val packageData = buffer.copyOfRange(4, dataSize + 4) // 去掉包尾
        if (packageData.size == 80) {
            packageNum++
            if(UserManager.getInstance().penModel == "c1") {
                // An odd index fills the first half; the next even index fills the second half,
                // emits all 160 bytes and zeroes the buffer. An even packet without an odd partner
                // is therefore emitted with a zero first half.
                if(index % 2 == 1) { //单数
                    System.arraycopy(packageData, 0, tempBuffer, 0, 80)
                }else {
                    System.arraycopy(packageData, 0, tempBuffer, 80, 80)
                    listener.onBuffer(index, tempBuffer, 160)
                    for (i in tempBuffer.indices) tempBuffer[i] = 0
                }
            }else {
                listener.onBuffer(index, packageData, packageData.size)
            }
        }
    }

    override fun interrupt(sync: Int) {
        d("interrupt")
        // Stored only; when eod is 2, doEnd reads it to choose WAIT (1) or Pause (2).
        interrupt = sync
    }

    override fun doEnd() {
        e("handleEnd!!! state=" + state + ", eod=" + eod);
        d(" $name doBuffer state=$state endIndex=$lastIndex")
        // This guard means stop, onStateChanged and the end packet can all reach doEnd, but only
        // the first call reports.
        if (state < STATE_STOP) {
            state = STATE_STOP
            e("Packages=$packageNum ; Last = $lastIndex ; eod=" + (eod == 1 || eod == 0));
            val endTime = System.currentTimeMillis()
            d(" startTime:$startTime,startIndex:$startIndex,lastIndex:$lastIndex,endTime:$endTime")
            if (startTime > 0) {
                val elapsed = endTime - startTime
                // Example: startIndex 1, lastIndex 100 and packageNum 95 give countIndex 100 and
                // lossRate (100-95)/100 = 0.05. With elapsed 2000 ms, avInterval is 2000/95 = 21,
                // because Long division happens first.
                val countIndex: Float = (lastIndex - startIndex + 1).toFloat()
                val rate = (packageNum * PenTransform.getPackageSize(StickManager.getSn()) * 1000f / elapsed).toLong()
                val avInterval: Long = if (packageNum > 0) (elapsed / packageNum * 1f).toLong() else 0L
                val lossRate = (countIndex - packageNum) / countIndex
                val formatRate = FileUtil.calcFileSize(rate)
                s(name + " countIndex:" + countIndex + "[" + startIndex + "-" + lastIndex + "] receiveNum:" + packageNum + " packageLossRate: " + lossRate + " speed:" + formatRate + " avInterval:" + avInterval + " elapsed:" + elapsed+" bleversion:"+StickManager.instance.bleVersion)
                lastSpeed = "$name\ncountIndex:$countIndex\n[$startIndex-$lastIndex] receiveNum:$packageNum\npackageLossRate: $lossRate\nspeed:$formatRate\navInterval:$avInterval\nelapsed:$elapsed\nbleversion:"+StickManager.instance.bleVersion
                val downloadPingParams = HashMap<String, String>()
                // The last two characters of the formatted size text are cut off before sending.
                downloadPingParams.put("rate",formatRate.substring(0,formatRate.length-2))
                downloadPingParams.put("lost",lossRate.toString())
                downloadPingParams.put("elapsed",elapsed.toString())
                // The runtime type follows the worker name, checked case-insensitively in this
                // order; unmatched names count as 1.
                val runtimeType = when {
                    name.contains("Realtime", true) -> "1"
                    name.contains("downloadFile", true) -> "2"
                    name.contains("startAB", true) -> "3"
                    name.contains("startSimultaneous", true) -> "4"
                    else -> "1"
                }
                if (runtimeType.isNotBlank()) {
                    downloadPingParams.put("runtime",runtimeType)
                }
                APIManager.getInstance().sendPing(Page.tr_BLE.name, Tag.ble_data_download.name, Op.auto.name,downloadPingParams);

                val map = HashMap<String, String>()
                map.put("transfer_duration",(elapsed/1000).toString())
                map.put("file_duration",packageNum.toString())
                map.put("packageCount",countIndex.toString())
                map.put("receiveCount",packageNum.toString())
                map.put("packageLossRate",lossRate.toString())
                map.put("speed",formatRate.toString())
                map.put("bleversion",StickManager.instance.bleVersion.toString())
                map.put("type",runtimeType)
                APIManager.getInstance().sendPing(Page.tr_record_transfer.name, Tag.BLE_data_transfer_successed.name, Op.auto.name,map);
            }
            // End flag 0 or 1 means synchronized, flag 2 picks WAIT or Pause from the interrupt
            // code, and anything else reports WAIT.
            if (eod == 1 || eod == 0) {
                d("eod = SyncStatus.Synchronized $eod")
                listener.onEnd(SyncStatus.Synchronized, lastIndex)
            } else if (eod == 2 && interrupt == 1){
                d( "eod = SyncStatus.WAIT  $eod")
                listener.onEnd(SyncStatus.WAIT, lastIndex)
            } else if (eod == 2 && interrupt == 2){
                d( "eod = SyncStatus.Pause  $eod")
                listener.onEnd(SyncStatus.Pause, lastIndex)
            }else{
                d( "eod = SyncStatus.WAIT  $eod")
                listener.onEnd(SyncStatus.WAIT,lastIndex)
            }
            onStop?.invoke()
        }
    }

    override fun onStateChanged(newState: Int) {
        d("onStateChange newState=$newState")
        // Any connection state other than 3 ends the transfer through stop.
        if(newState != 3)
            stop()
    }

    override fun setTail(crc: Int, flag: Int) {
        // The eod set here is the value doEnd later uses to pick the sync status.
        crc16 = crc
        eod = flag
    }

    override fun stop() {
        d("$id stick source stop")
        doEnd()
    }

    override fun onBuffer(buffer: ByteArray, l: Int) {
    }
}
