/*
 * Each function passes its first argument as the receiver of the extension function with the same
 * name. The other arguments go through unchanged, and the function returns whatever the extension
 * returns. Default values sit here, so callers that use this form get the defaults without naming
 * every argument.
 */
package com.evrovan.teemo.log.util

import android.app.Activity
import android.app.Application
import android.content.Context
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.EditText
import com.evrovan.teemo.translatepen.room.Session
import java.io.File
import java.util.LinkedList

// The helpers of TeemoUtilsKt in the call form that names the receiver as the first argument
// (logDebug(this, msg), hide(view), setStatusBar(this, color, type) ...), as the callers use them.
fun logVerbose(obj: Any, msg: String) = obj.logVerbose(msg)
/**
 * The default tag is the runtime simple class name of obj; for an anonymous class that name is
 * empty.
 */
fun logInfo(obj: Any, msg: String, tag: String = obj.javaClass.simpleName) = obj.logInfo(msg, tag)
fun logWarn(obj: Any, msg: String, tag: String = obj.javaClass.simpleName) = obj.logWarn(msg, tag)
fun logDebug(obj: Any, msg: String, tag: String = obj.javaClass.simpleName) = obj.logDebug(msg, tag)
/**
 * throwable defaults to null, so a plain call logs no stack trace.
 */
fun logError(obj: Any, msg: String, tag: String = obj.javaClass.simpleName, throwable: Throwable? = null) = obj.logError(msg, tag, throwable)
fun logMarked(obj: Any, msg: String, tag: String = obj.javaClass.simpleName) = obj.logMarked(msg, tag)
/**
 * Unlike the other log helpers, this one takes tag before msg.
 */
fun logDebugIf(obj: Any, tag: String, msg: String, debug: Boolean = true) = obj.logDebugIf(tag, msg, debug)
fun dip2px(context: Context, dpValue: Float) = context.dip2px(dpValue)
fun getScreenWidth(context: Context) = context.getScreenWidth()
fun getScreenHeight(context: Context) = context.getScreenHeight()
fun getScaledDensity(context: Context) = context.getScaledDensity()
/**
 * type defaults to "dark".
 */
fun setStatusBar(activity: AppCompatActivity, color: Int, type: String = "dark") = activity.setStatusBar(color, type)
/**
 * clear defaults to true. The Application overloads have no clear argument.
 */
fun toast(activity: AppCompatActivity, msg: String, clear: Boolean = true) = activity.toast(msg, clear)
fun toast(fragment: Fragment, msg: String, clear: Boolean = true) = fragment.toast(msg, clear)
fun toast(app: Application, msg: String) = app.toast(msg)
fun toastShort(activity: AppCompatActivity, msg: String, clear: Boolean = true) = activity.toastShort(msg, clear)
fun toastShort(fragment: Fragment, msg: String, clear: Boolean = true) = fragment.toastShort(msg, clear)
fun toastAtGravity(activity: AppCompatActivity, msg: String, location: Int) = activity.toastAtGravity(msg, location)
fun toastAtGravity(fragment: Fragment, msg: String, location: Int) = fragment.toastAtGravity(msg, location)
fun toastAtGravity(app: Application, msg: String, location: Int) = app.toastAtGravity(msg, location)
fun showMessageDialog(activity: Activity, content: String) = activity.showMessageDialog(content)
fun showCommonDialog(activity: Activity, content: String) = activity.showCommonDialog(content)
fun getLoadingDialog(activity: AppCompatActivity, content: String) = activity.getLoadingDialog(content)
fun appendAudioFile(target: File, append: File, type: String) = target.appendAudioFile(append, type)
fun convertPcm(source: File, targetFile: File) = source.convertPcm(targetFile)
fun copyFile(source: File, file: File) = source.copyFile(file)
fun show(view: View) = view.show()
fun hide(view: View) = view.hide()
fun makeInvisible(view: View) = view.makeInvisible()
fun bytesToHex(obj: Any, bytes: ByteArray?) = obj.bytesToHex(bytes)
fun parseDurationMs(value: String) = value.parseDurationMs()
fun getMediaDuration(file: File) = file.getMediaDuration()
fun writeWaveJson(file: File, lastWave: LinkedList<Int>) = file.writeWaveJson(lastWave)
fun readWaveJson(file: File) = file.readWaveJson()
fun hasMp3OrWav(session: Session) = session.hasMp3OrWav()
fun hasDenoiseFile(session: Session) = session.hasDenoiseFile()
fun isNotPenFileAndMp3(file: File) = file.isNotPenFileAndMp3()
fun isPrivateFile(file: File) = file.isPrivateFile()
fun showSoftKeyboard(editText: EditText, delay: Long) = editText.showSoftKeyboard(delay)
fun enlargeTouchArea(view: View, expandPixels: Float) = view.enlargeTouchArea(expandPixels)
fun toUtf8Bytes(value: String) = value.toUtf8Bytes()
/**
 * Forwards to the two-argument copyListAsync, with this list as its first argument.
 */
fun <T> ArrayList<T>.copyListAsync(t: (list: ArrayList<T>) -> Unit) = copyListAsync(this, t)
