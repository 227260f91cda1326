/*
 * Small Android helpers used across the app: leveled logging through TmLog, screen and unit
 * measurements, status bar styling, toasts and dialogs that move to the main thread when called
 * from elsewhere, and a busy check on the pen service's state. Further helpers run code under a
 * lock or over a snapshot of a list, join wav, amr or raw audio files, pull PCM out of a wav file,
 * and format durations and start/end JSON. The functions keep no state of their own. The only
 * shared value is the constant that every logging helper passes as TmLog's last argument.
 */
package com.evrovan.teemo.k.util

import android.annotation.TargetApi
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.afollestad.materialdialogs.MaterialDialog
import com.evrovan.teemo.log.bean.TmLog
import com.evrovan.teemo.log.util.TimeoutDetector
import com.evrovan.teemo.selectabletextview.SelectionCallback
import com.evrovan.teemo.selectabletextview.SelectableTextHelper
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.common.view.CommonDialog
import com.evrovan.teemo.translatepen.manager.TeemoService
import com.evrovan.teemo.translatepen.util.ByteUtil
import com.evrovan.teemo.translatepen.util.UUIDUtils
import com.evrovan.teemo.translatepen.R
import com.evrovan.upd.x1.media.WavReader

import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.locks.ReentrantLock

import org.json.JSONArray
import org.json.JSONObject

/**
 * Extensions to make every APIs easier to use.
 */
const val index = 5
/**
 * Logs at level 1, the same level as d, but the tag is always the receiver's simple class name and
 * cannot be overridden.
 */
fun Any.log(msg: String) {
    TmLog.log(1, javaClass.simpleName, msg, null, index)
}

/**
 * Levels rise from d (1) through i (2) and w (3) to e (4). The default tag is the receiver's
 * runtime simple class name, which is empty for anonymous classes.
 */
fun Any.i(msg: String, tag: String = javaClass.simpleName) {
    TmLog.log(2, tag, msg, null, index)
}

fun Any.w(msg: String, tag: String = javaClass.simpleName) {
    TmLog.log(3, tag, msg, null, index)
}

fun Any.d(msg: String, tag: String = javaClass.simpleName) {
    TmLog.log(1, tag, msg, null, index)
}

fun Any.e(msg: String, tag: String = javaClass.simpleName) {
    TmLog.log(4, tag, msg, null, index)
}

/**
 * Logs at level 4, the same as e, with a fixed run of @ characters put in front of the message.
 */
fun Any.s(msg: String, tag: String = javaClass.simpleName) {
    TmLog.log(4, tag, "@@@@@@@@@@ $msg", null, index)
}

/**
 * Both conditions must hold: API level 21 or higher, and the device declaring the Bluetooth LE
 * feature.
 */
fun Context.isSupportBle(): Boolean {
    val pm = packageManager
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP &&
            pm.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
}

/**
 * Adding 0.5 before truncating rounds to the nearest pixel. For example, 10 dp at density 2.75
 * gives 27.5 + 0.5 = 28.0, so the result is 28.
 */
fun Context.dip2px(dipValue: Float): Int {
    val scale = resources.displayMetrics.density
    return (dipValue * scale + 0.5f).toInt()
}

/**
 * Reads the default display's metrics through WindowManager; the result is in physical pixels.
 */
fun Context.getScreenWidth(): Int {
    val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val outMetrics = DisplayMetrics()
    wm.getDefaultDisplay().getMetrics(outMetrics)
    return outMetrics.widthPixels
}

fun Context.getScreenHeight(): Int {
    val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val outMetrics = DisplayMetrics()
    wm.getDefaultDisplay().getMetrics(outMetrics)
    return outMetrics.heightPixels
}

/**
 * 状态条颜色设置
 */
@TargetApi(23)
fun AppCompatActivity.setStatusBar(color:Int = resources.getColor(R.color.color_21), style: String = "dark"){
    // Setting window.statusBarColor needs API 21, so the early return below it keeps older devices
    // away from that call.
    var androidVersion =Build.VERSION.SDK_INT
    d("SDK_INT = $androidVersion")
    if(Build.VERSION_CODES.LOLLIPOP > androidVersion || 1000 < androidVersion) {
        d("else  = $androidVersion")
        return
    }
    d("set  = $androidVersion")
    // "dark" lays content out behind the status bar and paints the bar in the given color. Any
    // other string adds the light-status-bar flag and makes the bar transparent, so the color
    // argument is ignored.
    when (style) {
        "dark" -> {
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.statusBarColor = color
        }
        else -> {
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            window.statusBarColor = Color.TRANSPARENT
        }
    }
}


/**
 * Toast.setText needs a message view made by makeText. The view of a blank makeText toast is
 * therefore moved onto the new toast before the text is set.
 */
fun AppCompatActivity.toast(value: String, center: Boolean = true) {
    val toast = Toast(this)
    val toastView = Toast.makeText(this, "", Toast.LENGTH_LONG)
    toast.view = toastView.getView()
    toast.setText(value)
    toast.show()
}
/**
 * Same as the activity version, but the toast uses the fragment's context.
 */
fun Fragment.toast(value: String, center: Boolean = true) {
    val toast = Toast(this.context)
    val toastView = Toast.makeText(this.context, "", Toast.LENGTH_LONG)
    toast.view = toastView.getView()
    toast.setText(value)
    toast.show()
}
fun Fragment.toastShort(value: String, center: Boolean = true) {
    val toast = Toast(this.context)
    val toastView = Toast.makeText(this.context, "", Toast.LENGTH_SHORT)
    toast.view = toastView.getView()
    toast.setText(value)
    toast.show()
}
fun AppCompatActivity.toastShort(value: String, center: Boolean = true) {
    val toast = Toast(this)
    val toastView = Toast.makeText(this, "", Toast.LENGTH_SHORT)
    toast.view = toastView.getView()
    toast.setText(value)
    toast.show()
}
/**
 * A toast must be created on a thread with a Looper. Calls from any other thread are posted to the
 * main looper, so the toast appears later, not before this returns.
 */
fun Application.toast(value: String) {
    if(Thread.currentThread() == Looper.getMainLooper().getThread()){
        val toast = Toast(this)
        val toastView = Toast.makeText(this, "", Toast.LENGTH_LONG)
        toast.view = toastView.getView()
        toast.setText(value)
        toast.show()
    }else{
        val handler = Handler(Looper.getMainLooper())
        handler.post{
            val toast = Toast(this)
            val toastView = Toast.makeText(this, "", Toast.LENGTH_LONG)
            toast.view = toastView.getView()
            toast.setText(value)
            toast.show()
        }
    }
}

/**
 * Shows a dialog with only a dismiss button. Off the main thread the dialog is posted to the main
 * looper, as the toast helper does.
 */
fun Activity.dialog(content: String){
    if(Thread.currentThread() == Looper.getMainLooper().getThread()){
        MaterialDialog.Builder(this)
                .content(content)
                .negativeText("知道了")
                .show()
    }else{
        val handler = Handler(Looper.getMainLooper())
        handler.post{
            MaterialDialog.Builder(this)
                    .content(content)
                    .negativeText("知道了")
                    .show()
        }
    }
}

/**
 * Builds an indeterminate progress dialog that an outside touch cannot cancel. It is not shown
 * here, so the caller must show it and dismiss it.
 */
fun AppCompatActivity.getLoading(content: String) = MaterialDialog.Builder(this)
        .content(content)
        .progress(true, 0)
        .canceledOnTouchOutside(false)
        .build()

/**
 * Returns true, after showing an explanatory dialog, when the pen service is busy; false means the
 * caller may go on. The checks run in order: recording, simultaneous interpretation, chat
 * translation, then a non-zero paused session id, which is reported as recording. content is the
 * action the user asked for and ends the message.
 */
fun AppCompatActivity.checkPenState(content: String):Boolean{
    d("penState = ${TeemoService.instance.getState()}")
    var message = ""
    val penState = TeemoService.instance.getState()
    if(penState == TeemoService.STATE_RECORDING){
        message = "正在进行录音，请先停止再${content}"
    }else if(penState == TeemoService.STATE_SIMULTANEOUS){
        message = "正在进行同声传译，请先停止再${content}"
    }else if(penState == TeemoService.STATE_CHATTING){
        message = "正在进行对话翻译，请先停止再${content}"
    }else if(TeemoService.instance.realtimeCore.pauseSessionId != 0){
        message = "正在进行录音，请先停止再${content}"
    }

    if(message.isEmpty()){
        return false
    }else{
        CommonDialog.Builder(this)
                .setTitle(message).setKnowButton("知道了", object : CommonDialog.ButtonClickListener {
            override fun onClick(dialog: CommonDialog, inputText: String) {
                dialog.dismiss()
            }
        }).create().show()
        return true
    }
}

fun Context.getVersion(): Int = packageManager.getPackageInfo(packageName, 0).versionCode

/**
 * Being inline, t may return from the caller. The finally block still releases the lock on such a
 * return and when t throws.
 */
inline fun doLock(lock: ReentrantLock, t: () -> Unit) {
    lock.lock()
    try {
        t()
    } finally {
        lock.unlock()
    }
}

/** doList as callers write it on the list: listeners.doList { copy -> ... }. */
@JvmName("doListOn")
fun <T> ArrayList<T>.doList(t: (ArrayList<T>) -> Unit) = doList(this) { t(this) }

/**
 * t runs on a copy of the list, so changes to the original during t do not disturb it, and changes
 * t makes to the copy never reach the original. The call goes through
 * TimeoutDetector.runWithTimeout.
 */
fun <T> doList(list: ArrayList<T>, t: ArrayList<T>.() -> Unit) {
    val nlist = ArrayList<T>()
    nlist.addAll(list)
    TimeoutDetector.runWithTimeout {
        t.invoke(nlist)
    }
}

/**
 * Opens the file in append mode, so writes land after the existing bytes.
 */
fun File.outputAppendStream(): FileOutputStream {
    return FileOutputStream(this, true)
}

/**
 * Appends the content of append to this file according to type. For "wav" only the data chunk's
 * PCM is copied. For "amr" the header is dropped and both the old and the new data are padded to
 * whole frames. Any other type is copied byte for byte.
 */
fun File.appendFile(append: File, type:String) {
    this.outputAppendStream().use {
        var pcmSize = 0
        var input = if(type == "wav"){
            val waveReader = WavReader(append)
            waveReader.open()
            pcmSize = waveReader.dataSize
            waveReader.stream
        }else{
            if(type == "amr"){
                append.inputStream()
            }else{
                append.inputStream()
            }
        }
        // Nothing is appended when the wav reader gives no stream.
        if (input != null){
            input.use { inputStream ->
                if(type == "wav"){
                    var offset = 0
                    var bytes = ByteArray(8192)
                    do {
                        val num = inputStream.read(bytes)
                        if (num > 0) {
                            offset += num
                            // Only the bytes up to pcmSize are written. For example, with pcmSize
                            // 10000, the first 8192-byte read brings offset to 8192 and is written
                            // whole. The second read brings offset to 16384, so 10000 - 8192 =
                            // 1808 bytes are written and the loop ends.
                            if(offset > pcmSize){
                                it.write(bytes, 0, pcmSize - (offset - num))
                                break
                            }else{
                                it.write(bytes, 0, num)
                            }
                        }
                    } while (num > 0)
                }else if(type == "amr"){
                    // Each frame counts as 21 bytes, after a 6-byte file header.
                    val headerSize = 6L
                    inputStream.skip(headerSize)//去掉amr标识头
                    val frameSize = 21L
                    // pad the existing data up to a whole frame before appending
                    val rest = (length() - headerSize) % frameSize
                    if(rest > 0){
                        it.write(ByteArray((frameSize - rest).toInt()))
                    }
                    // copyTo returns the number of bytes copied, and the tail is padded to a frame
                    // boundary. For example, 50 bytes copied gives 50 % 21 = 8, so 13 zero bytes
                    // follow.
                    val l = inputStream.copyTo(it,2100) % frameSize
                    if(l > 0){
                        it.write(ByteArray((frameSize - l).toInt()))
                    }
                    d("file.lenth = ${length()}")
                }else{
                    var bytes = ByteArray(8192)
                    do {
                        val num = inputStream.read(bytes)
                        if (num > 0) {
                            it.write(bytes, 0, num)
                        }
                    } while (num > 0)
                }
                inputStream.close()
            }
        }
        it.close()
    }
}

/**
 * Appends the PCM data of this wav file to target, leaving out the header. Here >= ends the loop
 * as soon as the data size is reached, even on an exact match.
 */
fun File.convertPcm(target: File){
    target.outputAppendStream().use {
        val waveReader = WavReader(this)
        waveReader.open()
        val pcmSize = waveReader.dataSize
        waveReader.stream.use { inputStream ->
            var offset = 0
            val bytes = ByteArray(8192)
            do {
                val num = inputStream.read(bytes)
                if (num > 0) {
                    offset += num
                    if(offset >= pcmSize){
                        it.write(bytes, 0, pcmSize - (offset - num))
                        break
                    }else{
                        it.write(bytes, 0, num)
                    }
                }
            } while (num > 0)
            inputStream.close()
        }
        it.flush()
        it.close()
    }
}

/**
 * Overwrites target, since its stream is not opened in append mode, and copies in 1 KB chunks. The
 * paths are logged at error level.
 */
fun File.copy(target: File) {
    e("src = ${absolutePath}, des = ${target.absolutePath}")
    inputStream().use { joinStream ->
        val output = target.outputStream()
        output.use { os ->
            val bytes = ByteArray(1024)
            do {
                val num = joinStream.read(bytes)
                if (num > 0) {
                    os.write(bytes, 0, num)
                }
            } while (num > 0)
        }
    }
}

/**
 * The helper is built with selection colors and 20 dp cursor handles, and the listener is attached
 * to it. The same TextView is returned so calls can be chained.
 */
fun TextView.addSelectable(listener: SelectionCallback): TextView {
    val mSelectableTextHelper = SelectableTextHelper.Builder(this)
            .setSelectedColor(resources.getColor(R.color.selected_blue))
            .setCursorHandleSizeInDp(20f)
            .setCursorHandleColor(resources.getColor(R.color.cursor_handle_color))
            .build()
    mSelectableTextHelper.setSelectListener(listener)
    return this
}


fun View.show(){
    visibility =  View.VISIBLE
}

/**
 * GONE also gives up the view's layout space, unlike INVISIBLE.
 */
fun View.hide(){
    visibility =  View.GONE
}

/**
 * A null array gives an empty string. A space follows every fourth byte, including after the last
 * byte when the count is a multiple of four. The local index hides the top-level constant of the
 * same name.
 */
fun Any.printByteArray(data: ByteArray?): String {
    val buffer = StringBuffer()
    if (data != null) {
        var index = 0
        for (b in data) {
            index++
            buffer.append(b.toHex())
            if (index % 4 == 0) buffer.append(" ")
        }
    }
    return buffer.toString()
}

fun Byte.toHex(): String {
    return ByteUtil.toHex(this)
}

/**
 * Turns a count of seconds into mm:ss, or h:mm:ss once there is a full hour. Hours are neither
 * padded nor wrapped. For example, 3725 gives "1:02:05" and 65 gives "01:05".
 */
fun Int.gotTime():String{
    val s = this % 60
    val m = (this / 60) % 60
    val h = (this / 60) / 60
    var ss = if(s < 10) "0$s" else s.toString()
    var mm = if(m < 10) "0$m" else m.toString()
    val hh = if(h > 0) "$h:" else ""
    return "$hh$mm:$ss"
}

/**
 * Reads "start" from the first element of a JSON array. Bad JSON, an empty array or a missing key
 * all give 0.
 */
fun getStart(json:String):Int{
    try {
        val array = JSONArray(json)
        val obj = array.getJSONObject(0)
        return obj.getInt("start")
    }catch (e:Exception){
        return 0
    }
}

/**
 * Builds a one-element array such as [{"start":12,"end":0}] for 12. getStart on that string
 * returns 12.
 */
fun getPatch(last: Int): String {
    val patch = JSONArray()
    val patchObj = JSONObject()
    patchObj.put("start", last)
    patchObj.put("end", 0)
    patch.put(patchObj)
    return patch.toString()
}

/**
 * Only an existing, non-empty file whose name ends in ".mp3" (case-sensitive) is probed. The
 * returned value is the retriever's duration metadata, in milliseconds. The retriever is released
 * on the failure path and on the success path. Every other case returns 0.
 */
fun File.getDuration():Int{
    if(exists() && length() != 0L && name.endsWith(".mp3")){
        val mr = MediaMetadataRetriever()
        d("getDuration path=$absolutePath")
        try {
            mr.setDataSource((absolutePath))
        } catch (e: RuntimeException) {
            e.printStackTrace()
            mr.release()
            return 0
        }
        val str = mr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
        mr.release()
        return if (!TextUtils.isEmpty(str)) Integer.parseInt(str) else 0
    }
    return 0
}

/**
 * Same formatting as gotTime. For example, 600 gives "10:00".
 */
fun Int.toDuration():String{
    val s = this % 60
    val m = (this / 60) % 60
    val h = (this / 60) / 60
    var ss = if(s < 10) "0$s" else s.toString()
    var mm = if(m < 10) "0$m" else m.toString()
    val hh = if(h > 0) "$h:" else ""
    return "$hh$mm:$ss"
}

/**
 * Depends only on UUIDUtils.isHuaWei; the receiver plays no part.
 */
fun Any.canRequestMTU():Boolean{
    return !UUIDUtils.isHuaWei()
}

/**
 * The request runs on the view's queue after delay milliseconds. App.app must be set by then,
 * because the cast requires a non-null service.
 */
fun EditText.showSoftKeyboard(delay: Long) {
    postDelayed({
        val inputMethodManager: InputMethodManager = App.app?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(this, 0)
    }, delay)
}
