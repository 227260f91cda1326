/*
 * Extension and top-level helpers, compiled into one Java class so Java code calls them as static
 * methods of TeemoUtilsKt. They cover TmLog logging at fixed levels, dp and screen metrics, status
 * bar styling, toasts and dialogs, joining audio files and pulling PCM out of WAV, checks on which
 * recording files a Session has, and small JSON, string and time formatting helpers. The only
 * shared state is the two compiled patterns. The Application toasts and showMessageDialog post to
 * the main looper when called off it; the other UI helpers run on the caller's thread. Session
 * checks list FileUtil.getCloudPath(userId) and match file names by the remoteId prefix plus an
 * extension.
 */
@file:JvmName("TeemoUtilsKt")

package com.evrovan.teemo.log.util

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Color
import android.graphics.Rect
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.support.annotation.IdRes
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.text.Html
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.TouchDelegate
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.evrovan.teemo.log.bean.TmLog
import com.evrovan.teemo.selectabletextview.SelectableTextHelper
import com.evrovan.teemo.selectabletextview.SelectionCallback
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.business.pay.PayErrorMessages
import com.evrovan.teemo.translatepen.common.view.CommonDialog
import com.evrovan.teemo.translatepen.manager.TeemoService
import com.evrovan.teemo.translatepen.manager.TranslatePenFiles
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.util.ByteUtil
import com.evrovan.teemo.translatepen.util.FileUtil
import com.evrovan.teemo.translatepen.util.StatusBarUtil
import com.evrovan.teemo.translatepen.util.ThreadUtil
import com.evrovan.teemo.translatepen.util.TimeUtils
import com.evrovan.upd.x1.media.WavReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.LinkedList
import java.util.regex.Pattern
import org.json.JSONArray
import org.json.JSONObject

/**
 * 对外服务的 utils
 */

private val PHONE_REGEX = "^1\\d{10}$"
/**
 * Four or more digits and nothing else, since both ends are anchored.
 */
private val DIGITS_REGEX = "^\\d{4,}$"

/**
 * Compiled once at class load and used with matches() below; thanks to the anchors, find() still
 * has to cover the whole input.
 */
val PHONE_PATTERN = Pattern.compile(PHONE_REGEX);
val DIGITS_PATTERN = Pattern.compile(DIGITS_REGEX);

// 常用的一些 log 方法
fun Any.logVerbose(msg: String) {
    // Verbose and debug both pass level 1, so TmLog cannot tell them apart; the tag is always the
    // receiver's simple class name.
    TmLog.log(1, javaClass.simpleName, msg, null, 5)
}
fun Any.logInfo(msg: String, tag: String = javaClass.simpleName) {
    TmLog.log(2, tag, msg, null, 5)
}
fun Any.logWarn(msg: String, tag: String = javaClass.simpleName) {
    TmLog.log(3, tag, msg, null, 5)
}
fun Any.logDebug(msg: String, tag: String = javaClass.simpleName) {
    TmLog.log(1, tag, msg, null, 5)
}
/**
 * Level 4 is the only wrapper that forwards a throwable to TmLog.
 */
fun Any.logError(msg: String, tag: String = javaClass.simpleName, throwable: Throwable? = null) {
    TmLog.log(4, tag, msg, throwable, 5)
}
fun Any.logMarked(msg: String, tag: String = javaClass.simpleName) {
    // Same level as logError, with a fixed prefix so these lines are easy to search for in the
    // output.
    TmLog.log(4, tag, "@@@@@@@@@@ $msg", null, 5)
}

/**
 * Takes tag before msg, the reverse of logDebug's order, so positional callers must not swap the
 * two.
 */
fun Any.logDebugIf(tag: String, msg: String, debug: Boolean = true) {
    if (debug) {
        logDebug(msg, tag)
    }
}


fun Any.logOk(msg: String, tag: String) {
    logDebug(msg, tag)
}


/**
 * Rounds to the nearest pixel: 10.5dp at density 2.0 gives 21 + 0.5 = 21.5, which truncates to 21,
 * while 10.75dp gives 22.
 */
fun Context.dip2px(dpValue: Float): Int {
    val scale = this.resources.displayMetrics.density
    return (dpValue * scale + 0.5f).toInt()
}

/**
 * Reads the default display's metrics each call through WindowManager; nothing is cached.
 */
fun Context.getScreenWidth(): Int {
    val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val outMetrics = DisplayMetrics()
    wm.defaultDisplay.getMetrics(outMetrics)
    return outMetrics.widthPixels
}

fun Context.getScreenHeight(): Int {
    val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val outMetrics = DisplayMetrics()
    wm.defaultDisplay.getMetrics(outMetrics)
    return outMetrics.heightPixels
}

fun Context.getScaledDensity(): Float {
    val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val outMetrics = DisplayMetrics()
    wm.defaultDisplay.getMetrics(outMetrics)
    return outMetrics.scaledDensity
}

/**
 * The default color is read from resources when the call omits it; any type other than "dark"
 * selects the light branch.
 */
fun AppCompatActivity.setStatusBar(color: Int = this.resources.getColor(R.color.color_21), type: String = "dark") {
    val apiVersion = Build.VERSION.SDK_INT

    logDebug("SDK_INT = $apiVersion")
    // Covers API 21 and above; older devices fall back to StatusBarUtil.setLightStatusBar.
    if (apiVersion in Build.VERSION_CODES.LOLLIPOP..1000) {
        logDebug("set  = $apiVersion")
        if (type == "dark") {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.statusBarColor = color
        } else {
            // The light-status-bar flag asks for dark icons and takes effect from API 23, so the
            // bar is made transparent and content draws under it.
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            //设置透明
            window.statusBarColor = Color.TRANSPARENT
        }
    }else{
        logDebug("else  = $apiVersion")
        StatusBarUtil.setLightStatusBar(this)
    }
}


fun AppCompatActivity.toast(msg: String, clear: Boolean = true) {
    // A bare Toast has no view, and Toast.setText needs the view that makeText builds, so that
    // view is borrowed from a throwaway toast first; clear is not read.
    val toast = Toast(applicationContext)
    val tempToast = Toast.makeText(applicationContext, "", Toast.LENGTH_LONG)
    toast.view = tempToast.view
    toast.setText(msg)
    toast.show()
}


fun Fragment.toast(msg: String, clear: Boolean = true) {
    // Uses the fragment's context, which is null while detached, so call only while attached; runs
    // on the caller's thread.
    val toast = Toast(context?.applicationContext)
    val tempToast = Toast.makeText(context?.applicationContext, "", Toast.LENGTH_LONG)
    toast.view = tempToast.view

    toast.setText(msg)
    toast.show()
}

fun Fragment.toastShort(msg: String, clear: Boolean = true) {
    val toast = Toast(context?.applicationContext)
    val tempToast = Toast.makeText(context?.applicationContext, "", Toast.LENGTH_SHORT)
    toast.view = tempToast.view

    toast.setText(msg)
    toast.show()
}

fun AppCompatActivity.toastShort(msg: String, clear: Boolean = true) {
    val toast = Toast(applicationContext)
    val tempToast = Toast.makeText(applicationContext, "", Toast.LENGTH_SHORT)
    toast.view = tempToast.view

    toast.setText(msg)
    toast.show()
}

fun Application.toast(msg: String) {
    // Toasts must be shown from a looper thread, so off the main thread the same steps are posted
    // to the main looper.
    if(Thread.currentThread() == Looper.getMainLooper().thread) {
        val toast = Toast(applicationContext)
        val tempToast = Toast.makeText(applicationContext, "", Toast.LENGTH_LONG)
        toast.view = tempToast.view
        toast.setText(msg)
        toast.show()
    } else{
        Handler(Looper.getMainLooper()).post({
            val toast = Toast(applicationContext)
            val tempToast = Toast.makeText(applicationContext, "", Toast.LENGTH_LONG)
            toast.view = tempToast.view
            toast.setText(msg)
            toast.show()
        })
    }
}


fun Fragment.toastAtGravity(msg: String, location: Int) {
    showGravityToast(msg, location)
}



fun AppCompatActivity.toastAtGravity(msg: String, location: Int) {
    showGravityToast(msg, location)
}


fun Application.toastAtGravity(msg: String, location: Int) {
    if(Thread.currentThread() == Looper.getMainLooper().thread) {
        showGravityToast(msg, location)
    } else{
        Handler(Looper.getMainLooper()).post({
            showGravityToast(msg, location)
        })
    }
}

/**
 * Always uses App.instance's context rather than the receiver's; location is a Gravity value and
 * the offsets are zero.
 */
private fun showGravityToast(msg: String, location: Int) {
    val toast = Toast.makeText(App.instance?.applicationContext, "", Toast.LENGTH_SHORT)
    toast.setGravity(location, 0, 0)
    toast.setText(msg)
    toast.show()
}

fun Activity.showMessageDialog(content: String) {
    // Posts to the main looper when called off it, so background code may call this;
    // showCommonDialog below has no such check.
    if(Thread.currentThread() == Looper.getMainLooper().thread) {
        MaterialDialog.Builder(this)
                .content(content)
                .negativeText(TimeUtils.getString(R.string.know))
                .show()
    } else{
        Handler(Looper.getMainLooper()).post({
            MaterialDialog.Builder(this)
                    .content(content)
                    .negativeText(TimeUtils.getString(R.string.know))
                    .show()
        })
    }
}

fun Activity.showCommonDialog(content: String) {
    CommonDialog.Builder(this)
            .setTitle(content)
            .setKnowButton(TimeUtils.getString(R.string.know), object : CommonDialog.ButtonClickListener{
                override fun onClick(dialog: CommonDialog, value: String) {
                    dialog.dismiss()
                }
            })
            .create()
            .show()
}

/**
 * Returns true when a blocking state was found and a dialog was shown, so the caller should stop.
 * A paused realtime session (realtimeCore.pauseSessionId) is treated like recording even when the state is not
 * STATE_RECORDING. scene is appended to the message.
 */
fun AppCompatActivity.showPenStateWarning(scene: String): Boolean {
    logDebug("penState = ${TeemoService.getInstance().getState()}")
    var warnText : String = ""

    val penState = TeemoService.getInstance().getState()
    // Checked in order, so only the first matching state sets the text; scene is appended with no
    // separator.
    if(penState == TeemoService.STATE_RECORDING){
        warnText = TimeUtils.getString(R.string.recording_please_stop)+ scene
    }else if (penState == TeemoService.STATE_SIMULTANEOUS){
        warnText = TimeUtils.getString(R.string.simultaning_please_stop)+ scene
    }else if (penState == TeemoService.STATE_CHATTING) {
        warnText = TimeUtils.getString(R.string.chatting_please_stop)+ scene
    }else if (TeemoService.getInstance().realtimeCore.pauseSessionId != 0) {
        warnText = TimeUtils.getString(R.string.recording_please_stop)+ scene
    }

    // An empty text means nothing blocks, so no dialog is shown.
    if(warnText.isEmpty()){
        return false
    }else{
        CommonDialog.Builder(this)
                .setTitle(warnText)
                .setKnowButton(TimeUtils.getString(R.string.know), object : CommonDialog.ButtonClickListener{
                    override fun onClick(dialog: CommonDialog, value: String) {
                        dialog.dismiss()
                    }
                })
                .create()
                .show()
        return true
    }
}

fun AppCompatActivity.getLoadingDialog(content: String): MaterialDialog {
    // Indeterminate progress with back and outside taps ignored; it is built but not shown, so the
    // caller must show and dismiss it.
    val builder = MaterialDialog.Builder(this)
            .content(content)
            .progress(true, 0)
            .cancelable(false)
    return builder.build()
}

@Throws(PackageManager.NameNotFoundException::class)
fun Context.getVersionCode(): Int {
    return packageManager.getPackageInfo(packageName, 0).versionCode
}

fun <T> copyListAsync(list: ArrayList<T>, t: (list: ArrayList<T>) -> Unit) {
    // Copies the list first so later changes to the caller's list do not reach t.
    val newList = ArrayList<T>()
    newList.addAll(list)
    TimeoutDetector.runWithTimeout {
        t(newList)
    }
}

@Throws(IOException::class)
fun File.appendAudioFile(append: File, type: String) {
    // Opens this file in append mode; the appended file's bytes are written after the current end.
    FileOutputStream(this, true).use { fos ->
        var limit: Int = 0
        val inStream: InputStream? = when (type) {
            "wav" -> {
                val wavReader = WavReader(append)
                wavReader.open()
                // For WAV only the data chunk is copied, capped at dataSize bytes so trailing
                // chunks are dropped.
                limit = wavReader.dataSize
                wavReader.stream
            }
            "amr" -> {
                FileInputStream(append)
            }
            else -> {
                FileInputStream(append)
            }
        }
        inStream?.use { inputStream ->
            if ("wav" == type) {
                val buffer = ByteArray(8192)
                var len: Int = 0
                var remainsLen: Int = 0
                // Stops at end of stream or at limit: with limit 10000 and 8192-byte reads, the
                // first read writes 8192, the second reaches 16384 > 10000 and writes only 10000 -
                // 8192 = 1808.
                while (true) {
                    len = inputStream.read(buffer)
                    if (len > 0) {
                        remainsLen += len
                        // Uses >, so a read that lands exactly on limit is written in full and one
                        // more read follows; convertPcm uses >= and stops there.
                        if(remainsLen > limit){
                            fos.write(buffer, 0, limit - (remainsLen - len))
                            break
                        }
                        fos.write(buffer, 0, len)
                    }
                    if (len <= 0) break
                }
            } else if("amr" == type) {
                // Passed to copyTo as its buffer size.
                val retCostMs = 2100
                // skip the 6-byte AMR header and pad both parts to whole 21-byte frames
                inputStream.skip(6)
                // Length of this file, measured before anything is written: 6 + 100 bytes gives
                // 100 % 21 = 16, so 5 zero bytes are written first.
                var rem: Long = length() - 6
                var needZeroLen = 0
                if (rem % 21 > 0) {
                    needZeroLen = (21 - (rem % 21)).toInt()
                    fos.write(ByteArray(needZeroLen))
                }
                // copyTo returns the bytes copied after the skip, e.g. 50 leaves 50 % 21 = 8 and
                // adds 13 zero bytes.
                rem = inputStream.copyTo(fos, retCostMs) % 21
                if(rem > 0){
                    needZeroLen = (21 - (rem)).toInt()
                    fos.write(ByteArray(needZeroLen))
                }
                logDebug("file.lenth = ${length()}")
            } else {
                val buffer = ByteArray(8192)
                var len: Int
                while (true) {
                    len = inputStream.read(buffer)
                    if (len > 0) {
                        fos.write(buffer, 0, len)
                    }
                    if (len <= 0) break
                }
            }
            inputStream.close()
        }
        fos.close()
    }
}

fun File.convertPcm(targetFile: File) {
    // Opens targetFile in append mode, so repeated calls add to its end; this file must be a WAV
    // that WavReader can open.
    FileOutputStream(targetFile, true).use { fos ->
        val wavReader = WavReader(this)
        wavReader.open()
        val limit = wavReader.dataSize
        wavReader.stream.use { inputStream ->
            val buffer = ByteArray(8192)
            var len = 0
            var remainsLen = 0
            try {
                while (true) {
                    len = inputStream.read(buffer)
                    if (len > 0) {
                        remainsLen += len
                        // Stops once dataSize bytes are written: a read that reaches exactly limit
                        // is written in full, one that passes it is cut to limit minus the bytes
                        // already written.
                        if(remainsLen >= limit){
                            fos.write(buffer, 0, limit - (remainsLen - len))
                            break
                        }
                        fos.write(buffer, 0, len)
                    }
                    if (len <= 0) break
                }
            }catch (e :Exception){
                e.printStackTrace()
                // Printed, then rethrown, so callers still see the failure.
                throw e
            } finally {
                try {
                    inputStream.close()
                    fos.flush()
                    fos.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }
}

/**
 * Truncates and overwrites file; failures are rethrown after the streams are closed.
 */
fun File.copyFile(file: File) {
    logError("src = $absolutePath, des = ${file.absolutePath}")
    FileInputStream(this).use { fis ->
        FileOutputStream(file).use { fos ->
            val buffer = ByteArray(1024)
            var len = 0
            try {
                while (true) {
                    len = fis.read(buffer)
                    if (len > 0) {
                        fos.write(buffer, 0, len)
                    }
                    if (len <= 0) break
                }
            }catch (e :Exception){
                e.printStackTrace()
                throw e
            } finally {
                try {
                    fis.close()
                    fos.flush()
                    fos.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }
}

fun TextView.makeSelectable(cbBack: SelectionCallback): TextView {
    SelectableTextHelper.Builder(this)
        .setSelectedColor(this.resources.getColor(R.color.selected_blue))
        .setCursorHandleSizeInDp(20f)
        .setCursorHandleColor(this.resources.getColor(R.color.cursor_handle_color))
        .build()
        .setSelectListener(cbBack)
    return this
}

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

fun View.makeInvisible() {
    visibility = View.INVISIBLE
}

fun Byte.toHex(): String = ByteUtil.toHex(this)

/**
 * Writes a space after every fourth byte, including after the last when the count is a multiple of
 * four, so 8 bytes end with a trailing space; null gives "".
 */
fun Any.bytesToHex(bytes: ByteArray?) : String {
    var count: Int = 0
    val ret = StringBuffer()
    if (bytes != null) {
        bytes.forEach {
            count++
            ret.append(it.toHex())
            if(count % 4 ==0){
                ret.append(" ")
            }
        }
    }
    return ret.toString()
}

/**
 * For 15 this gives [{"start":15,"end":0}].
 */
fun buildRangeJson(ts: Int): String {
    val jsonArray = JSONArray()
    val jsonObject = JSONObject()
    jsonObject.put("start", ts)
    jsonObject.put("end", 0)
    jsonArray.put(jsonObject)
    return jsonArray.toString()
}

/**
 * 3725 gives hh 1, mm 2, ss 5 and "1:02:05"; 59 gives "00:59", and hours appear only when nonzero.
 */
fun formatTimeMmSs(seconds: Int): String {
    var ss = seconds % 60
    var mm = seconds / 60 % 60
    var hh = seconds / 60 / 60
    var mmS = if (mm < 10) "0$mm" else mm.toString()
    var ssS = if (ss < 10) "0$ss" else ss.toString()
    return (if (hh > 0) "$hh:" else "") + "$mmS:$ssS"
}

fun String.parseDurationMs(): Long{
    return PayErrorMessages.parseSecondsToMillis(this)
}

fun File.getMediaDuration(): Int {
    // Missing and zero-length files return 0 without calling MediaMetadataRetriever.
    if(this.exists() && this.length() != 0.toLong())
    {
        val mmr = MediaMetadataRetriever()
        this.logDebug("getDuration path=${this.absolutePath}")
        try {
            mmr.setDataSource(this.absolutePath)
        }catch (e: RuntimeException){
            e.printStackTrace()
            mmr.release()
            return 0
        }
        val duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
        mmr.release()
        // METADATA_KEY_DURATION is a string in milliseconds; a null or empty value gives 0.
        return if (!TextUtils.isEmpty(duration)) duration!!.toInt() else 0
    }else{
        return 0
    }

}

fun File.writeWaveJson(lastWave: LinkedList<Int>) {
    // Recreated each time, so the file holds exactly {"wave":[...]}; createNewFile is outside the
    // try, so its IOException reaches the caller, while write errors are only printed.
    if (this.exists()) this.delete()
    this.createNewFile()
    var obj = JSONObject()
    obj.put("wave", JSONArray(lastWave))
    try {
        this.writeText(obj.toString())
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

fun File.readWaveJson(): LinkedList<Int> {
    var wave: LinkedList<Int> = LinkedList()
    try {
        var json = FileUtil.readJson(this)
        // optString turns the stored array into its JSON text, which Gson then parses into
        // LinkedList<Int>.
        var strWave = json?.optString("wave")

        if (strWave?.isNotEmpty() == true) {
            val type = object : TypeToken<LinkedList<Int>>() {}.type
            wave = Gson().fromJson<LinkedList<Int>>(strWave, type)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
    // Empty when the file is absent, has no "wave" key or fails to parse.
    return wave
}

fun Session.hasAvcOrImportFile(): Boolean{
    // Names are lowercased and matched by prefix, so remoteId 12 also matches a file named
    // 123.avc.
    val extAvcFiles = FileUtil.getCloudPath(userId).list().toMutableList().map {
        it.toLowerCase()
    }.filter {
        it.startsWith(remoteId.toString())
                && (it.endsWith(".avc") || it.endsWith(".avo") || it.endsWith(".opus"))
    }

    if(extAvcFiles.isNotEmpty()){
        return true
    }

    val allFiles = FileUtil.getCloudPath(userId).listFiles()
    if(allFiles != null){
        for (file in allFiles) {
            val fullName = file.name
            // This second pass compares the name case-sensitively, unlike the lowercased first
            // pass.
            if(fullName.startsWith("$remoteId.ext.")){
                return true
            }
        }

    }

    return false
}

fun Session.hasMp3OrImportFile(): Boolean{
    if(hasMp3()){
        return true
    }
    // Reached only when no mp3 is listed; FileUtil.findBestFile may return null or a file not yet
    // on disk, both counted as absent.
    var file = FileUtil.findBestFile(userId, remoteId)
    if(file != null && file.exists()){
        return true
    }
    return false
}

fun Session.hasMusicFile(): Boolean{
    return TranslatePenFiles.getMusicFile(userId, remoteId)?.exists()!!
}

fun Session.hasMp3NotNR(): Boolean{
    // The .nr.mp3 filter runs before lowercasing, so it is case-sensitive, while the later mp3
    // test is not.
    val extMp3Files = FileUtil.getCloudPath(userId).list().toMutableList().filter {
        !it.endsWith(".nr.mp3")
    }.map {
        it.toLowerCase()
    }.filter {
        it.startsWith(remoteId.toString())
                && it.endsWith(".mp3")
    }

    return extMp3Files.isNotEmpty()
}

fun Session.hasMp3(): Boolean{
    val extMp3Files = FileUtil.getCloudPath(userId).list().toMutableList().map {
        it.toLowerCase()
    }.filter {
        it.startsWith(remoteId.toString())
                && it.endsWith(".mp3")
    }

    return extMp3Files.isNotEmpty()
}

/**
 * Lists the directory twice, checking mp3 first and falling back to wav.
 */
fun Session.hasMp3OrWav(): Boolean{
    val extMp3Files = FileUtil.getCloudPath(userId).list().toMutableList().map {
        it.toLowerCase()
    }.filter {
        it.startsWith(remoteId.toString()) && it.endsWith(".mp3")
    }
    if(extMp3Files.isNotEmpty()){
        return true
    }

    val extWavFiles = FileUtil.getCloudPath(userId).list().toMutableList().map {
        it.toLowerCase()
    }.filter {
        it.startsWith(remoteId.toString()) && it.endsWith(".wav")
    }

    return extWavFiles.isNotEmpty()
}

fun Session.hasDenoiseFile(): Boolean {

    var file = FileUtil.findNrFile(userId, remoteId)
    if(file.exists()){
        return true
    }

    return false
}

fun Session.checkMono(finish: (result: Boolean)->Unit){
    // The listing and the decode run inside ThreadUtil.runInBackground, and finish is called from
    // there rather than before this returns.
    ThreadUtil.runInBackground{
        val extMp3Files = FileUtil.getCloudPath(userId).list().toMutableList().filter {
            it.toLowerCase().startsWith(remoteId.toString())
                    && it.toLowerCase().endsWith(".mp3")
        }
        if(extMp3Files.isNotEmpty()) {
            val mediaExtractor = MediaExtractor()
            try {
                // Uses the name in its original case for the path, since lowercasing happened only
                // for comparison; only the first matching file is examined.
                mediaExtractor.setDataSource("${FileUtil.getCloudPath(userId).absolutePath}/${extMp3Files[0]}")
                val mediaFormat: MediaFormat? = if (mediaExtractor.trackCount > 0) mediaExtractor.getTrackFormat(0) else null
                // Mono means track 0 reports one channel; no tracks gives a null format and so
                // false.
                val isMono = mediaFormat?.getInteger(MediaFormat.KEY_CHANNEL_COUNT) == 1
                finish(isMono)
            } catch (e: IOException) {
                finish(false)
                e.printStackTrace()
            } finally {
                mediaExtractor.release()
            }
        }else{
            finish(false)
        }
    }
}

/**
 * True only for an existing file whose extension is none of the listed pen or audio types; a
 * missing file gives false.
 */
fun File.isNotPenFileAndMp3(): Boolean{
    if(this.exists()){
        val extAvcMp3Files = this.name.toLowerCase().let{
            it.endsWith(".avc") || it.endsWith(".avo") || it.endsWith(".avm") || it.endsWith(".opus") || it.endsWith(".wav") || it.endsWith(".mp3")
        }
        return !extAvcMp3Files
    }
    return false
}

/**
 * Matches pen recording extensions only; wav and mp3 are not counted.
 */
fun File.isPrivateFile(): Boolean{
    if(this.exists()){
        val extAvcMp3Files = this.name.toLowerCase().let{
            it.endsWith(".avc") || it.endsWith(".avo") || it.endsWith(".avm") || it.endsWith(".opus")
        }
        return extAvcMp3Files
    }
    return false
}

/**
 * 0-all, 1-avc, 2-avo, 3-avm, 4-opus, 5-wav
 */
fun Session.hasAVCFile(type: Int = 0): Boolean{
    // Any type outside 1 to 5 falls to the last branch, which also counts wav.
    val extAvcFiles = FileUtil.getCloudPath(userId).list().toMutableList().map {
        it.toLowerCase()
    }.filter {
        if(type == 1){
            it.startsWith(remoteId.toString()) && it.endsWith(".avc")
        }else if(type == 2){
            it.startsWith(remoteId.toString()) && it.endsWith(".avo")
        }else if(type == 3){
            it.startsWith(remoteId.toString()) && it.endsWith(".avm")
        }else if(type == 4){
            it.startsWith(remoteId.toString()) && it.endsWith(".opus")
        }else if(type == 5){
            it.startsWith(remoteId.toString()) && it.endsWith(".wav")
        }else{
            it.startsWith(remoteId.toString()) && (it.endsWith(".avc") || it.endsWith(".avo") || it.endsWith(".avm") || it.endsWith(".opus") || it.endsWith(".wav"))
        }
    }

    return extAvcFiles.isNotEmpty()
}

fun formatSeconds(seconds: Int): String {
    var ss = seconds % 60
    var mm = seconds / 60 % 60
    var hh = seconds / 60 / 60
    var mmS = if (mm < 10) "0$mm" else mm.toString()
    var ssS = if (ss < 10) "0$ss" else ss.toString()
    return (if (hh > 0) "$hh:" else "") + "$mmS:$ssS"
}

fun EditText.showSoftKeyboard(delay: Long){
    // Runs on the view's queue after delay ms; the focus is not requested here.
    this.postDelayed({
        val imm = App.instance?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // 显示输入法
        imm.showSoftInput(this, 0)
    }, delay)
}

/**
 * The lookup waits until first access, so the property may be declared before setContentView as
 * long as it is first read afterwards; NONE gives no locking, so read it only on the UI thread,
 * and a wrong T fails at that first read.
 */
fun <T : View> Activity.viewById(@IdRes id: Int): Lazy<T> {
    @Suppress("UNCHECKED_CAST")
    return lazy(LazyThreadSafetyMode.NONE) { findViewById<View>(id) as T }
}

fun matches(str: CharSequence?, pattern: Pattern): Boolean {
    // Null and empty input both give false before the pattern runs.
    if (str == null || TextUtils.isEmpty(str))
        return false
    val m = pattern.matcher(str)
    // find() searches for a match anywhere, so whole-input matching relies on the pattern's
    // anchors: with DIGITS_PATTERN "1234" passes, "123" and "12a34" do not.
    return m.find()
}

fun Float.dp2px(): Int{
    // Uses the system display metrics, so no Context is needed; same rounding as dip2px.
    val density = Resources.getSystem().getDisplayMetrics().density
    return (this * density + 0.5f).toInt()
}

/**
 * expandPixels is taken as dp: 10 at density 3 grows each side by 30px.
 */
fun View.enlargeTouchArea(expandPixels: Float) {
    // Only a View parent can own a TouchDelegate, so anything else is left untouched.
    if (parent !is View) return
    val parentView = parent as View
    // Posted so the hit rect is read after layout; setting touchDelegate replaces any delegate the
    // parent already had, so only one child per parent gains the larger area.
    parentView.post {
        val rect = Rect()
        getHitRect(rect)
        val deltaX = expandPixels.dp2px()
        rect.top -= deltaX
        rect.bottom += deltaX
        rect.left -= deltaX
        rect.right += deltaX
        parentView.touchDelegate = TouchDelegate(rect, this)
    }
}

fun String.toUtf8Bytes(): ByteArray{
    return this.toByteArray(charset("UTF-8"))
}

fun String.fromHtml(): Spanned {
    // An empty string gives an empty span without calling Html.
    if(this.isEmpty()){
        return SpannableString("")
    }
    // FROM_HTML_MODE_LEGACY on API 24 and up matches the older one-argument call.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
        Html.fromHtml(this, Html.FROM_HTML_MODE_LEGACY)
    } else{
        Html.fromHtml(this)
    }
}

infix fun Int.bitOr(other: Int): Int = this or other

infix fun Int.bitAnd(other: Int): Int = this and other

/**
 * Clears other's bits: 0b1011 bitAndNot 0b0010 is 0b1001.
 */
infix fun Int.bitAndNot(other: Int): Int = this and other.inv()

/** A duration string as parseDurationMs reads it, in whole seconds. */
fun String.toSeconds(): Long = parseDurationMs() / 1000

/** True when the session has audio to play: a pen file (avc/avo/avm/opus/wav), an mp3 or an imported file. */
fun isAudioReady(session: Session): Boolean = session.hasAVCFile() || session.hasMp3OrImportFile()

/** Calls block for each listener, over a copy, so a listener may remove itself meanwhile. */
fun <T> Collection<T>.notifyListeners(block: (T) -> Unit) = ArrayList(this).forEach(block)

/** The pen battery icon for a level 0..100 (null shows full), in tens as the device screen buckets it. */
fun getBatteryImageRes(battery: Int?, style: STYLE): Int = when {
    battery == null || battery >= 100 -> R.drawable.icon_state_cell_100
    // Each band is ten wide with its lower bound included: 45 shows cell_40, 95 shows cell_90, and
    // anything under 20, negatives too, shows cell_10.
    battery < 20 -> R.drawable.icon_state_cell_10
    battery < 30 -> R.drawable.icon_state_cell_20
    battery < 40 -> R.drawable.icon_state_cell_30
    battery < 50 -> R.drawable.icon_state_cell_40
    battery < 60 -> R.drawable.icon_state_cell_50
    battery < 70 -> R.drawable.icon_state_cell_60
    battery < 80 -> R.drawable.icon_state_cell_70
    battery < 90 -> R.drawable.icon_state_cell_80
    else -> R.drawable.icon_state_cell_90
}
