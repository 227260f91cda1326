/*
 * Keeps one process-wide bridge to TranslateCore. It registers a watcher that turns AB start and
 * end events into service state changes and listener callbacks, and it exposes calls to start,
 * stop, pause and resume the core. A start event also offers a dialog leading to the chat screen,
 * unless the user is already on the home, chat or device update screen.
 */
package com.evrovan.teemo.translatepen.manager

import com.afollestad.materialdialogs.MaterialDialog
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.business.chat.view.ChatActivity
import com.evrovan.teemo.translatepen.business.home.view.HomeActivity
import com.evrovan.teemo.translatepen.business.upgrade.DeviceUpdateActivity
import com.evrovan.teemo.translatepen.room.Translate
import com.evrovan.teemo.translatepen.util.TimeUtils

class TranslateManager2 {
    private val bluetoothListener = object : ABWatcher {
        override fun onStart(translate: Translate) {
            showChatPrompt()
            TeemoService.getInstance().setState(TeemoService.getTranslatingState())
            for (callback in translateCore.getTranslateListener()) {
                callback.onABStart(translate)
            }
        }

        // Besides going idle, an end event resumes the service runner before listeners receive
        // onABStop.
        override fun onEnd(translate: Translate?) {
            TeemoService.getInstance().setState(TeemoService.getIdleState())
            TeemoService.getInstance().resumeRunner()
            for (callback in translateCore.getTranslateListener()) {
                callback.onABStop()
            }
        }
    }
    val translateCore: TranslateCore by lazy {
        TranslateCore.getInstance()
    }

    companion object {

        /**
         * Volatile, together with the second null check inside the lock, lets obtain create at
         * most one instance when called from several threads.
         */
        @Volatile
        private var instance: TranslateManager2? = null

        fun obtain(): TranslateManager2 {
            if (instance == null)
                synchronized(TranslateManager2::class.java) {
                    if (instance == null) {
                        instance = TranslateManager2()
                    }
                }
            return instance!!
        }
    }

    /**
     * The watcher is set before translateCore.init, and this first access resolves the lazy
     * translateCore.
     */
    init {
        translateCore.setABWatcher(bluetoothListener)
        translateCore.init()
    }

    fun resumeCore() {
        translateCore.engine.init()
    }

    fun pauseCore() {
        translateCore.engine.release()
    }

    /**
     * The service is marked translating before the core starts, whereas stopCore stops the core
     * before going idle.
     */
    fun setTranslating(isStart: Boolean) {
        TeemoService.getInstance().setState(TeemoService.getTranslatingState())
        translateCore.startAB(isStart)
    }

    fun stopCore() {
        translateCore.stopAB()
        TeemoService.getInstance().setState(TeemoService.getIdleState())
    }

    /**
     * 聊天提示弹窗
     */
    private fun showChatPrompt() {
        //若当前页面为聊天页、首页或设备升级页, 不显示这个弹窗
        val currentActivity = App.instance?.getCurrentActivity()
        // A null current activity also suppresses the dialog.
        if ((currentActivity == null) || (currentActivity is HomeActivity) || (currentActivity is ChatActivity) || (currentActivity is DeviceUpdateActivity)) {
            return
        }
        // runOnUiThread runs the builder at once when already on the UI thread, and posts it there
        // from any other thread.
        currentActivity.runOnUiThread {
            MaterialDialog.Builder(currentActivity)
                    .title(TimeUtils.getString(R.string.prompt))
                    .content(TimeUtils.getString(R.string.found_is_chatting))
                    .positiveText(TimeUtils.getString(R.string.view_now))
                    .negativeText(TimeUtils.getString(R.string.view_later))
                    .onPositive(MaterialDialog.SingleButtonCallback { dialog, which ->
                        currentActivity.startActivity(ChatActivity.createDefaultIntent(currentActivity))
                    })
                    .show()
        }
    }
}
