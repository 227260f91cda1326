/*
 * Requests the audio-recording permission through RxPermissions and, when it is denied, shows a
 * non-cancelable dialog titled by an advice string chosen from an integer type. The public
 * showPermissionAdvice overload shows the same dialog with a no-op acknowledgment callback.
 */
package com.evrovan.teemo.translatepen.util

import android.Manifest
import android.app.Activity
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.common.view.CommonDialog

class PermissionRequester {

    /**
     * RECORD_AUDIO is requested. granted runs only when perm.granted is true. Otherwise the advice for
     * showType appears.
     */
    fun requestRecordPermission(activity: Activity, showType: Int, granted: () -> Unit, knowListener: () -> Unit) {
        // requestEach emits one result per requested permission, so the subscriber runs once for
        // RECORD_AUDIO.
        val rxPermissions = com.tbruyelle.rxpermissions2.RxPermissions(activity)
        rxPermissions.requestEach(Manifest.permission.RECORD_AUDIO)
                .subscribe({ perm ->
                    logDebug(this@PermissionRequester, "permission $perm")
                    if (perm.granted) {
                        granted()
                    } else {
                        // The advice dialog appears only when perm.name equals RECORD_AUDIO.
                        if (perm.name == Manifest.permission.RECORD_AUDIO) {
                            showPermissionAdvice(activity, showType, knowListener)
                        }
                    }
                }, IgnoreErrorConsumer, EmptyCompletion)
    }

    fun showPermissionAdvice(activity: Activity, showType: Int) {
        showPermissionAdvice(activity, showType, {})
    }

    /**
     * Types 1 to 6 map to advice strings and any other value gives an empty title; if
     * App.getApplication() is null the title is null and the !! throws. Since the dialog cannot be
     * cancelled, only the know button closes it, and that button dismisses before calling
     * knowListener.
     */
    private fun showPermissionAdvice(activity: Activity, showType: Int, knowListener: () -> Unit) {
        val type: String?
        when (showType) {
            1 -> type = App.getApplication()?.getString(R.string.record_permission_advice)
            2 -> type = App.getApplication()?.getString(R.string.storage_permission_advice)
            3 -> type = App.getApplication()?.getString(R.string.location_permission_advice)
            4 -> type = App.getApplication()?.getString(R.string.phone_record_permission_advice)
            5 -> type = App.getApplication()?.getString(R.string.phone_record_permission_camera)
            6 -> type = App.getApplication()?.getString(R.string.simu_permission_advice)
            else -> type = ""
        }

        CommonDialog.Builder(activity)
                .setTitle(type!!)
                .setKnowButton(activity.getString(R.string.know), object : CommonDialog.ButtonClickListener {
                    override fun onClick(dialog: CommonDialog, inputText: String) {
                        dialog.dismiss()
                        knowListener()
                    }
                })
                .setCancelable(false)
                .create().show()
    }

    /**
     * Button listener that only dismisses the dialog.
     */
    class DismissOnClickListener : CommonDialog.ButtonClickListener {
        override fun onClick(dialog: CommonDialog, inputText: String) {
            dialog.dismiss()
        }

    }

    /**
     * Supplying an error consumer keeps a failure in the permission stream from being raised as an
     * unhandled RxJava error; this one discards it.
     */
    private object IgnoreErrorConsumer : io.reactivex.functions.Consumer<Throwable> {
        override fun accept(e: Throwable?) {
        }
    }

    private object EmptyCompletion : io.reactivex.functions.Action {
        override fun run(){
        }
    }


}
