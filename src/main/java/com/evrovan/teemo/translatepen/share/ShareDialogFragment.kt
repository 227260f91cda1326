/*
 * Shows a bottom-sheet share dialog for one recording session and turns the user's choice into
 * calls on a ShareCallback or ShareListener. It can share the audio file, pick an export type,
 * open the online link, or pick one of several share icons. onCreateView reads the session and its
 * statuses from the arguments set by putShareArguments, picks a layout by session type, then wires
 * either the icon row (bindShareIcons) or the full panel (bindShareViews). While the dialog is
 * resumed, RecordManager download and upload listeners enable the online-link entry once progress
 * reaches 100%. DenoiseManager LiveData observers drive the denoise row and start sharing when
 * denoising finishes. Files to share are copied on a background thread into a fresh
 * share_contents/<millis>/ folder and handed to onFileReady together with a lambda that dismisses
 * the dialog.
 */
package com.evrovan.teemo.translatepen.share

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.support.constraint.ConstraintLayout
import android.support.v4.app.DialogFragment
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import com.evrovan.teemo.log.util.appendAudioFile
import com.evrovan.teemo.log.util.copyFile
import com.evrovan.teemo.log.util.hasDenoiseFile
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.logVerbose
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.log.util.toast
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.bean.ShareData
import com.evrovan.teemo.translatepen.business.shorthand.view.ExportType
import com.evrovan.teemo.translatepen.manager.DenoiseManager
import com.evrovan.teemo.translatepen.manager.DownloadProgress
import com.evrovan.teemo.translatepen.manager.ErrorItem
import com.evrovan.teemo.translatepen.manager.ItemListener
import com.evrovan.teemo.translatepen.manager.RecordManager
import com.evrovan.teemo.translatepen.manager.SaveTimeInfo
import com.evrovan.teemo.translatepen.manager.TranslatePenFiles
import com.evrovan.teemo.translatepen.manager.TypedResultListener
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.room.FileTaskDao
import com.evrovan.teemo.translatepen.room.FrontStatus
import com.evrovan.teemo.translatepen.room.MyDatabase
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.room.StorageStatus
import com.evrovan.teemo.translatepen.room.TransferStatus
import com.evrovan.teemo.translatepen.util.FileUtils2
import com.evrovan.teemo.translatepen.util.ThreadUtil
import com.evrovan.teemo.translatepen.util.TimeUtils
import com.evrovan.teemo.translatepen.util.ToastUtil
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet

class ShareDialogFragment : DialogFragment(){

    companion object {
        val TAG = ShareDialogFragment::class.java.name
        fun newInstance() :ShareDialogFragment{
            return ShareDialogFragment()
        }

        /**
         * Stores ShareData under five literal keys that onCreateView reads back with the same
         * strings. If a key is renamed on one side only, that field stays at 0 or false, and for
         * the session key, session is never assigned. A null fragment gets no arguments.
         */
        fun putShareArguments(fragment: Fragment?, shareData: ShareData) {
            val bundle = Bundle()
            bundle.putParcelable("bundle_key_share",shareData.session)
            bundle.putInt("bundle_key_share_cloud",shareData.cloudStatus)
            bundle.putInt("bundle_key_share_local",shareData.localStatus)
            bundle.putBoolean("bundle_key_share_istransfered",shareData.isTransfered)
            bundle.putBoolean("bundle_key_share_others",shareData.isShareOthers)
            fragment?.arguments = bundle
        }
    }

    /**
     * Assigned only in onCreateView from the arguments, so every listener, observer and click
     * handler that reads it depends on the view having been created first.
     */
    lateinit var session : Session
    /**
     * A value of 1 is the only one bindShareIcons accepts for sharing, and bindShareViews shows 2
     * as uploading. Any other value counts as not uploaded.
     */
    private var cloudStatus : Int = 0    //cloud文件的状态
    /**
     * A value of 1 is the only one the local and denoise click handlers accept, and 2 selects the
     * downloading text.
     */
    private var localStatus :Int = 0   //local文件的状态
    /**
     * Passed to showShareHint as openRecordService, which decides which toast appears.
     */
    private var isTransfered = false
    private var isShareOthers = false
    private var shareAudioListener: ShareCallback? = null
    private var shareOthersListener : ShareListener? = null
    /**
     * Kept in a field so the RecordManager listeners can reach views after onCreateView. It stays
     * null when the session type matches no layout, and every later ?. lookup then does nothing.
     */
    private var contentView:View? = null
    /**
     * Cached in bindShareViews only. In share-others mode these stay null, so the denoise
     * observers change nothing on screen.
     */
    private var denoiseIcon:ImageView? = null
    private var denoiseProgress:CircularProgressBar? = null
    private var denoiseText:TextView? = null
    private var denoiseRetry:TextView? = null
    /**
     * Lazy, so the database is first opened when prepareShareFile runs. The !! throws if App has
     * no application yet.
     */
    private val fileDao : FileTaskDao by lazy {
        MyDatabase.getDatabase(App.getApplication()!!.applicationContext).getFileTaskDao()
    }
    /**
     * Listener callbacks may arrive off the main thread, so every view change they make is posted
     * through this main-looper handler.
     */
    private val handler = Handler(Looper.getMainLooper())
    var pageName = Page.tr_record_shorthand.name
    /**
     * Ignores progress for other sessions. Progress is a fraction, multiplied by 100 and
     * truncated: 0.995 gives 99 and nothing changes, while 1.0 gives 100, which hides the hint and
     * the download button and enables the online-link entry.
     */
    private val downloadListener = object:TypedResultListener{
        override fun onResult(item: DownloadProgress) {
            if(item.sessionId!=session.remoteId){
                return
            }
            if(( item.progress*100).toInt()>=100){
                this.logDebug("ShareDialogFragment download finish, session:${item.sessionId}")
                handler.post({
                    contentView?.findViewById<View>(R.id.tv_share_upload_hint)?.hide()
                    contentView?.findViewById<View>(R.id.cloud_part_onlineurl)?.isEnabled = true
                    contentView?.findViewById<View>(R.id.tv_download)?.hide()
                })
            }
        }

        // Only resets the hint text to the upload hint. It leaves enabled state and buttons as
        // they are.
        override fun onError(item: ErrorItem) {
            if(item.sessionId!=session.remoteId){
                return
            }
            this.logDebug("ShareDialogFragment download error: ${item.msg}, session:${item.sessionId}")
            handler.post({
                contentView?.findViewById<TextView>(R.id.tv_share_upload_hint)?.text = getString(R.string.share_upload_hint)
            })
        }

    }
    /**
     * Matches a session by comparing item.count with remoteId, and uses the same truncated rate of
     * 100 as the download listener. Removals are ignored.
     */
    private val uploadListener = object: ItemListener{
        override fun onItemRemoved(item: SaveTimeInfo) {
        }

        override fun onItemAdded(item: SaveTimeInfo) {
            if(item.count!=session.remoteId){
                return
            }
            if((item.rate*100).toInt()>=100){
                this.logDebug("ShareDialogFragment upload finish, session:${item.count}")
                handler.post({
                    contentView?.findViewById<View>(R.id.tv_share_upload_hint)?.hide()
                    contentView?.findViewById<View>(R.id.cloud_part_onlineurl)?.isEnabled = true
                    contentView?.findViewById<View>(R.id.tv_upload)?.hide()
                })
            }
        }

        // Same session filter as onItemAdded, but it compares item.sessionId, and only the hint
        // text is reset.
        override fun onError(item: ErrorItem) {
            if(item.sessionId!=session.remoteId){
                return
            }
            this.logDebug("ShareDialogFragment upload error: ${item.msg}, session:${item.sessionId}")
            handler.post({
                contentView?.findViewById<TextView>(R.id.tv_share_upload_hint)?.text = getString(R.string.share_upload_hint)
            })
        }
    }

    /**
     * Either listener may stay unset. The click handlers still dismiss, and the ?. calls are
     * skipped.
     */
    fun setShareAudioListner(listener: ShareCallback) {
        shareAudioListener = listener
    }

    fun setShareOthersListner(listener: ShareListener) {
        shareOthersListener = listener
    }

    /**
     * The style must be set here, before the dialog is built. onStart then stretches the window
     * and pins it to the bottom.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 设置全屏主题
        setStyle(STYLE_NO_TITLE, R.style.Dialog_FullScreen)
    }


    /**
     * Registered here and removed in onPause. Progress that arrives while paused is never seen, so
     * the views keep the state from onCreateView plus the updates received while resumed.
     */
    override fun onResume() {
        super.onResume()
        RecordManager.getInstance().addTypedResultListener(downloadListener)
        RecordManager.getInstance().addItemListener(uploadListener)
    }

    /**
     * The also block runs after super.onPause() returns, taking both listeners off RecordManager.
     */
    override fun onPause() = super.onPause().also {
        RecordManager.getInstance().removeTypedResultListener(downloadListener)
        RecordManager.getInstance().removeItemListener(uploadListener)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The arguments are read again each time the view is created, so a recreated view shows
        // the bundle's values rather than any later change to these fields.
        val bundle = arguments
        bundle?.let {
            session = bundle.getParcelable<Parcelable>("bundle_key_share") as Session
            cloudStatus = it.getInt("bundle_key_share_cloud")
            localStatus = it.getInt("bundle_key_share_local")
            isTransfered = it.getBoolean("bundle_key_share_istransfered")
            isShareOthers = it.getBoolean("bundle_key_share_others")
        }

        // Simultaneous sessions get the not-supported layout, and Shorthand, Memo and Import get
        // the full layout. Any other type leaves contentView null, so the method returns null and
        // every view call below is skipped.
        if(session.type==SessionType.Simultaneous){
            contentView =  LayoutInflater.from(context).inflate(R.layout.layout_share_for_cloud_not_supported, null)
        }else if(session.type==SessionType.Shorthand||session.type==SessionType.Memo
                ||session.type==SessionType.Import){
            contentView =  LayoutInflater.from(context).inflate(R.layout.layout_share_cloud_and_local, null)
            // The picture-export item's params, adjusted below so its horizontal constraint fits
            // how many export items stay visible.
            var mlayoutParams  = contentView?.findViewById<View>(R.id.cl_export_pic)?.layoutParams as ConstraintLayout.LayoutParams
            if(session.type==SessionType.Memo){
                contentView?.findViewById<View>(R.id.cl_export_word)?.visibility  = View.GONE
                contentView?.findViewById<View>(R.id.cl_export_txt)?.visibility  = View.GONE
                contentView?.findViewById<View>(R.id.cl_export_srt)?.visibility  = View.GONE
                // Memo keeps only picture export. -1 is ConstraintLayout's UNSET, which drops the
                // item's end-to-parent constraint that other types set.
                mlayoutParams.endToEnd = -1
            }else{
                mlayoutParams.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            }

        }

        // Exactly one binder runs. In share-others mode the export and content sections are hidden
        // and only the icon handlers are attached; otherwise the reverse happens and the icon
        // handlers are never set.
        if(isShareOthers){
            contentView?.findViewById<View>(R.id.cl_export_part)?.hide()
            contentView?.findViewById<View>(R.id.cl_share_content)?.hide()
            contentView?.findViewById<View>(R.id.cloud_part)?.show()
            bindShareIcons(contentView)
        }else{
            contentView?.findViewById<View>(R.id.cl_export_part)?.show()
            contentView?.findViewById<View>(R.id.cl_share_content)?.show()
            contentView?.findViewById<View>(R.id.cloud_part)?.hide()
            bindShareViews(contentView)
        }


        // Cancel only closes the dialog and calls no listener.
        contentView?.findViewById<View>(R.id.bt_cancel)?.setOnClickListener({
            dialog.dismiss()
        })

        return contentView
    }

    /**
     * Sets up the full panel: export visibility by transfer state, local and cloud availability
     * hints, the denoise row, and every click handler. The denoise views are cached here for the
     * observers.
     */
    private fun bindShareViews(contentView: View?) {

        // A transferred session shows the export section. Otherwise the export section is hidden
        // and the share content's top margin is set to 0 so it moves up into the freed space.
        if(session.transferStatus == TransferStatus.Transferred){
            contentView?.findViewById<View>(R.id.cl_export_part)?.show()
            contentView?.findViewById<TextView>(R.id.share_cloud_title)?.text=getString(R.string.share_onlineurl_title_text)
        }else{
            // 未传输时隐藏导出部分
            contentView?.findViewById<View>(R.id.cl_export_part)?.hide()
            contentView?.findViewById<View>(R.id.cl_share_content)?.let {
                val layoutParams = it.layoutParams as ViewGroup.MarginLayoutParams
                layoutParams.topMargin = 0
            }

            contentView?.findViewById<TextView>(R.id.share_cloud_title)?.text=getString(R.string.share_not_transferred_onlineurl_title_text)
        }

        // The hint uses session.localStatus, while the click handlers below check the localStatus
        // taken from the arguments. Any value other than 1 disables local_part. A value of 2 only
        // shows downloading text; any other value also shows a download button.
        if (1 != session.localStatus){
            contentView?.findViewById<View>(R.id.tv_share_download_hint)?.show()
            contentView?.findViewById<View>(R.id.local_part)?.isEnabled = false
            if(localStatus == 2){
                contentView?.findViewById<TextView>(R.id.tv_share_download_hint)?.text = getString(R.string.share_downloading)
            }else {
                contentView?.findViewById<TextView>(R.id.tv_share_download_hint)?.text = getString(R.string.share_download_hint)
                contentView?.findViewById<View>(R.id.tv_download)?.show()
                // Dismisses first, then reports onShareStart to the audio listener.
                contentView?.findViewById<View>(R.id.tv_download)?.setOnClickListener {
                    dismiss()
                    shareAudioListener?.onShareStart()
                }
            }
        }

        // Temp and Member storage skip the upload state, so the online-link entry stays enabled.
        // For other storage it stays disabled until uploadListener sees 100%.
        if(session.storageStatus == StorageStatus.Temp||session.storageStatus == StorageStatus.Member){
            // 没有上传状态
        }else{
            contentView?.findViewById<View>(R.id.tv_share_upload_hint)?.show()
            contentView?.findViewById<View>(R.id.cloud_part_onlineurl)?.isEnabled = false
            // cloudStatus 2 shows uploading text only. Any other value also shows an upload
            // button, which dismisses and calls onShareCancel.
            if(cloudStatus == 2){
                contentView?.findViewById<TextView>(R.id.tv_share_upload_hint)?.text = getString(R.string.share_uploading)
            }else {
                contentView?.findViewById<TextView>(R.id.tv_share_upload_hint)?.text = getString(R.string.share_upload_hint)
                contentView?.findViewById<View>(R.id.tv_upload)?.show()
                contentView?.findViewById<View>(R.id.tv_upload)?.setOnClickListener {
                    dismiss()
                    shareAudioListener?.onShareCancel()
                }
            }
        }


        // 备忘录使用不同的提示文案
        if (session.type == SessionType.Memo) {
            contentView?.findViewById<TextView>(R.id.share_cloud_tip)?.text= TimeUtils.getString(R.string.share_memo_tip_text)
        }

        denoiseIcon = contentView?.findViewById(R.id.icon_denoise)
        denoiseProgress = contentView?.findViewById(R.id.img_share_denoise_progress)
        denoiseText = contentView?.findViewById(R.id.tv_share_denoise_text)
        denoiseRetry = contentView?.findViewById(R.id.share_denoise_retry)
        // Only a switch value of 1 shows the denoise row, in its idle state. Its click listener is
        // still attached when the row is hidden.
        if (session.denoiseSwitch == 1) {
            //如果打开了降噪
            contentView?.findViewById<View>(R.id.denoise_part)?.show()
            denoiseIcon?.setImageResource(R.drawable.ic_share_denoise)
            denoiseRetry?.hide()
            denoiseProgress?.hide()
            denoiseText?.setTextColor(resources.getColor(R.color.black))
            denoiseText?.text = TimeUtils.getString(R.string.share_denoise_audio)
        } else {
            //未打开降噪
            contentView?.findViewById<View>(R.id.denoise_part)?.hide()
        }

        // Checks run in order: localStatus must be 1, then frontStatus must be Processed. Only
        // then are the pingbacks sent and a copy prepared through loadDenoisedFile and
        // prepareShareFile. onFileReady receives a dismiss lambda, so the listener decides when
        // the dialog closes.
        contentView?.findViewById<View>(R.id.local_part)?.setOnClickListener {
            if (1!=localStatus) {
                showLocalNotSupportedToast()
                return@setOnClickListener
            }
            if(session.frontStatus != FrontStatus.Processed){
                showLocalNotTransferedToast()
                return@setOnClickListener
            }
            PingbackManager.getInstance(context).ping(pageName, Tag.record_detail_page_share_voice.name?:"")
            APIManager.getInstance().sendPingback(Page.tr_edit_shorthand.name?:"",Tag.action_share_audio.name?:"",Op.click.name?:"")
            loadDenoisedFile(session){ file ->
                shareAudioListener?.onFileReady(file) {
                    dismiss()
                }
            }
        }
        // If a denoised file already exists, it is shared at once. Otherwise a denoise task is
        // queued, and denoiseProgressObserver calls shareAudioFile when that session's progress
        // reaches 100.
        contentView?.findViewById<View>(R.id.denoise_part)?.setOnClickListener {
            if (1!=localStatus) {
                showLocalNotSupportedToast()
                return@setOnClickListener
            }
            if (hasDenoiseFile(session)) {
                shareAudioFile()
            } else {
                startDenoiseTask()
            }
        }

        // Closes the dialog, then notifies the share-others listener through onDismiss.
        contentView?.findViewById<View>(R.id.cloud_part_onlineurl)?.setOnClickListener {
            dismiss()
            shareOthersListener?.onDismiss()
        }
        // Each export entry reports its type before dismissing, so the callback runs while the
        // fragment is still attached.
        contentView?.findViewById<View>(R.id.cl_export_txt)?.setOnClickListener {
            shareAudioListener?.onExportTypeSelected(ExportType.TXT)
            dismiss()
        }
        contentView?.findViewById<View>(R.id.cl_export_word)?.setOnClickListener {
            shareAudioListener?.onExportTypeSelected(ExportType.WORD)
            dismiss()
        }
        contentView?.findViewById<View>(R.id.cl_export_srt)?.setOnClickListener {
            shareAudioListener?.onExportTypeSelected(ExportType.SRT)
            dismiss()
        }
        contentView?.findViewById<View>(R.id.cl_export_pic)?.setOnClickListener {
            shareAudioListener?.onExportTypeSelected(ExportType.PIC)
            dismiss()
        }
        // Retry requeues the same session and resets the row to 0%.
        denoiseRetry?.setOnClickListener {
            startDenoiseTask()
        }
    }

    /**
     * Each of the five icons requires cloudStatus 1. Otherwise showShareHint is called, and
     * because that only happens when cloudStatus is not 1, its hasTransfer argument is always
     * false here.
     */
    private fun bindShareIcons(contentView: View?) {
        contentView?.findViewById<View>(R.id.iv_quan)?.setOnClickListener({
            if (1!=cloudStatus) {
                showShareHint(1== cloudStatus, isTransfered)
                return@setOnClickListener
            }
            // The email handler below sends only the page ping, while the other four icons also
            // send an APIManager pingback.
            PingbackManager.getInstance(context).ping(pageName, Tag.record_detail_page_share_wechat_timeline.name?:"")
            APIManager.getInstance().sendPingback(Page.tr_edit_shorthand.name?:"",Tag.action_share_wechat_timeline.name?:"",Op.click.name?:"")
            shareAudioListener?.onShareWaySelected(ShareUtil.ShareWay.QUAN)
            dialog.dismiss()
        })
        contentView?.findViewById<View>(R.id.iv_wechat)?.setOnClickListener({
            if (1!=cloudStatus) {
                showShareHint(1== cloudStatus, isTransfered)
                return@setOnClickListener
            }
            PingbackManager.getInstance(context).ping(pageName, Tag.record_detail_page_share_wechat_friend.name?:"")
            APIManager.getInstance().sendPingback(Page.tr_edit_shorthand.name?:"",Tag.action_share_wechat_session.name?:"",Op.click.name?:"")
            shareAudioListener?.onShareWaySelected(ShareUtil.ShareWay.WECHAT)
            dialog.dismiss()
        })
        contentView?.findViewById<View>(R.id.iv_qq)?.setOnClickListener({
            if (1!=cloudStatus) {
                showShareHint(1== cloudStatus, isTransfered)
                return@setOnClickListener
            }
            PingbackManager.getInstance(context).ping(pageName, Tag.record_detail_page_share_qq.name?:"")
            APIManager.getInstance().sendPingback(Page.tr_edit_shorthand.name?:"",Tag.action_share_qq.name?:"",Op.click.name?:"")
            shareAudioListener?.onShareWaySelected(ShareUtil.ShareWay.QQ)
            dialog.dismiss()
        })
        contentView?.findViewById<View>(R.id.iv_weibo)?.setOnClickListener({
            if (1!=cloudStatus) {
                showShareHint(1== cloudStatus, isTransfered)
                return@setOnClickListener
            }
            PingbackManager.getInstance(context).ping(pageName, Tag.record_detail_page_share_weibo.name?:"")
            APIManager.getInstance().sendPingback(Page.tr_edit_shorthand.name?:"",Tag.action_share_wb.name?:"",Op.click.name?:"")
            shareAudioListener?.onShareWaySelected(ShareUtil.ShareWay.WEIBO)
            dialog.dismiss()
        })
        contentView?.findViewById<View>(R.id.iv_share_email)?.setOnClickListener {
            if (1!=cloudStatus) {
                showShareHint(1== cloudStatus, isTransfered)
                return@setOnClickListener
            }
            PingbackManager.getInstance(context).ping(pageName, Tag.record_detail_page_share_email.name?:"")
            shareAudioListener?.onShareWaySelected(ShareUtil.ShareWay.EMAIL)
            dialog.dismiss()
        }
    }

    /**
     * The fragment itself is the lifecycle owner, and LiveData delivers on the main thread and
     * replays its latest value. A progress map or error already holding this session's id
     * therefore updates the row as soon as the fragment starts.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //注册对降噪任务的进度监听
        val percentsData = DenoiseManager.getInstance().denoisePercentsData
        percentsData.observe(this, denoiseProgressObserver)
        DenoiseManager.getInstance().denoiseErrorData.observe(this,denoiseErrorObserver)
    }

    /**
     * Goes through loadFileAsync and createDenoisedFile. onFileReady is called from inside the
     * background block, with null when no denoised source exists.
     */
    private fun shareAudioFile(){
        loadFileAsync(session){ file ->
            shareAudioListener?.onFileReady(file) {
                dismiss()
            }
        }
    }

    /**
     * The views are reset before queueing, so the row shows 0% even before the first progress
     * event.
     */
    private fun startDenoiseTask(){
        resetDenoiseViews()
        DenoiseManager.getInstance().enqueueUploadNoise(session.remoteId)
    }

    /**
     * Shared by startDenoiseTask and every progress update. It puts the row in its in-progress
     * look at 0%, in green, with retry hidden.
     */
    private fun resetDenoiseViews(){
        denoiseRetry?.hide()
        denoiseProgress?.show()
        denoiseIcon?.setImageResource(R.drawable.ic_share_denoise)
        denoiseText?.text = TimeUtils.getString(R.string.share_denoise_doing,0.toString())
        context?.let {
            denoiseText?.setTextColor(ContextCompat.getColor(it, R.color._61AA5E))
        }
        denoiseProgress?.progress = (0f)
    }

    /**
     * 降噪错误监听
     */
    private val denoiseErrorObserver = Observer<Int?> { integer ->
        integer?.let {
            this@ShareDialogFragment.logDebug("share denoise error $it - ${session.remoteId}")
            if (it == session.remoteId) {
                denoiseIcon?.setImageResource(R.drawable.ic_share_denoise_failed)
                denoiseText?.text = TimeUtils.getString(R.string.share_denoise_fail)
                denoiseText?.setTextColor(resources.getColor(R.color._f76363))
                denoiseProgress?.hide()
                denoiseRetry?.show()
            }
        }
    }

    /**
     * 降噪进度监听
     */
    private val denoiseProgressObserver = Observer<HashMap<Int, Float>> { map ->
        map?.let {
            if (map.containsKey(session.remoteId)) {
                resetDenoiseViews()
                val f = map[session.remoteId]
                this@ShareDialogFragment.logDebug("jdoe $f")
                f?.let {
                    val progress = (f*100).toInt()
                    if (progress == 100) {
                        shareAudioFile()
                        return@Observer
                    }
                    denoiseProgress?.progress = (f*100)
                    denoiseText?.text = TimeUtils.getString(R.string.share_denoise_doing,progress.toString())
                    context?.let {
                        denoiseText?.setTextColor(ContextCompat.getColor(it, R.color._61AA5E))
                    }
                }
            }
        }
    }

    /**
     * Window attributes are changed after super.onStart(), when the dialog window exists. The
     * width is set to match parent and gravity to bottom, and the attributes are written back so
     * they take effect.
     */
    override fun onStart() {
        super.onStart()
        with(dialog) {
            val window = window
            with(window.attributes) {
                this.width = ViewGroup.LayoutParams.MATCH_PARENT
                this.gravity = Gravity.BOTTOM
                window.attributes = this
            }
        }
    }

    /**
     * If openRecordService is false, music recordings get the not-uploaded text and all others get
     * the not-transferred text. If it is true, a toast appears only when hasTransfer is false. For
     * example, isTransfered true with cloudStatus 0 shows the share_not_upload_hint toast.
     */
    private fun showShareHint(hasTransfer: Boolean,openRecordService:Boolean){
        if(!openRecordService)
            if(session.recordType == RecordType.Music)
            ToastUtil.show(context,  TimeUtils.getString(R.string.share_not_upload))
            else
                ToastUtil.show(context,  TimeUtils.getString(R.string.share_not_transfer_hint))
        else if(!hasTransfer)
            ToastUtil.show(context,  TimeUtils.getString(R.string.share_not_upload_hint))
    }

    private fun showLocalNotSupportedToast(){
        ToastUtil.show(context,  TimeUtils.getString(R.string.share_local_not_supported))
    }

    private fun showLocalNotTransferedToast(){
        ToastUtil.show(context,  TimeUtils.getString(R.string.share_local_not_transfered))
    }

    // 在后台线程生成降噪后的分享文件，并通过回调返回
    private fun loadFileAsync(session: Session, callback: (File?) -> Unit) {
        // The callback runs on the same background thread, not on the main handler, so callers
        // that touch views must switch threads themselves.
        ThreadUtil.runInBackground { ->
            val file = createDenoisedFile()

            if (file != null && file.exists()) {
                // 成功复制文件，返回文件对象
                callback(file)
            } else {
                // 没有找到文件或者文件不存在，返回null给回调
                callback(null)
            }
        }
    }

    // 文件辅助函数
    private fun createDenoisedFile(): File? {
        // The source comes from findNrFile, using App's userId or an empty string when it is null.
        // The extension is taken from that file's name, or is mp3 when the file is missing.
        val dataFile = FileUtils2.findNrFile(App.getInstance()!!.userId ?: "",session.remoteId)
        val temp =  File(dataFile.parent + "/share_contents");
        var ext = ""
        if (dataFile.exists()) {
            ext = FileUtils2.getExtension(dataFile.name)
        } else {
            ext = "mp3"
        }
        // No extension is added when the title already ends with it. With a source named x.wav,
        // the title rec.wav keeps its name, while rec gets .wav appended.
        if (ext.isNotEmpty()) {
            ext = ".$ext"
            if (session.title.endsWith(ext)) {
                ext = ""
            }
        }
        // A millisecond-stamped folder keeps repeated shares apart. Replacing "/" stops the title
        // from adding directory levels, so a/b becomes a_b followed by the fixed suffix and
        // extension.
        val parentPath = temp.absolutePath + "/" + System.currentTimeMillis()
        val destFile = File(parentPath, session.title.replace("/", "_") + "(降噪后)" + ext)
        if (!destFile.parentFile.exists()) {
            destFile.parentFile.mkdirs()
        }

        if (destFile.exists()) {
            destFile.delete()
        }
        // The empty destination is created before the source check, so when the source is missing
        // an empty file stays on disk and null is returned.
        destFile.createNewFile()

        if (dataFile?.exists() == true) {
            copyFile(dataFile, destFile)
            return destFile
        }
        return null
    }

    // 从异步操作中返回文件，确保在文件不存在时提供反馈
    private fun loadDenoisedFile(session: Session, callback: (File?) -> Unit) {
        // On failure a toast is posted to the main looper and the callback is not called at all,
        // unlike loadFileAsync, which passes null.
        ThreadUtil.runInBackground {
            val file = findExistingFile(session)
            if (file != null && file.exists()) {
                // 如果文件找到，正常通过回调函数处理
                callback(file)
            } else {
                // 文件未找到，显示错误信息
                Handler(Looper.getMainLooper()).post {
                    this@ShareDialogFragment.toast(getString(R.string.please_decode_share_again))
                }
            }
        }
    }

    /**
     * Because prepareShareFile creates the destination before filling it, exists() is true
     * whenever that creation succeeded, even if nothing was copied or appended.
     */
    private fun findExistingFile(session: Session): File? {
        // 检查复制文件是否存在
        val shareFile = prepareShareFile()
        if (shareFile.exists()) {
            return shareFile
        }
        // 若文件不存在，返回null
        return null
    }

    /**
     * Picks a source and writes a copy to share_contents/<current millis>/<title><ext> beside it,
     * so every call gets a new folder and never overwrites an earlier copy. The source is the best
     * file. If that is missing, each task's file is tried in turn and the first one that exists is
     * used. If no source exists, the task files are joined instead.
     */
    private fun prepareShareFile(): File {
        // The task query uses App's userId, while the file lookups just below use session.userId.
        // The same task list is reused for the fallback search and for joining.
        val fileTaskList = fileDao.findFileTasksByDeviceIdAndRemoteId(App.getInstance()?.userId, session.remoteId)
            var notExistsFileBestFile = FileUtils2.findBestFile(session.userId ?: "", session.remoteId)
            if (!notExistsFileBestFile.exists()) {
                // If no task file exists, the last path tried is kept. Its parent then hosts
                // share_contents, and the extension falls back to mp3.
                for (task in fileTaskList) {
                    notExistsFileBestFile = TranslatePenFiles.getSessionFile(session.userId, session.remoteId, task.fileId)
                    if (notExistsFileBestFile.exists()) break
                }
            }

        val temp =  File(notExistsFileBestFile.parent + "/share_contents");
        var ext = ""
        if (notExistsFileBestFile.exists()) {
            ext = FileUtils2.getExtension(notExistsFileBestFile.name)
        } else {
            ext = "mp3"
        }
        if (ext.isNotEmpty()) {
            ext = ".$ext"
            if (session.title.endsWith(ext)) {
                ext = ""
            }
        }
        val parentPath = temp.absolutePath + "/${System.currentTimeMillis()}"
        // 创建文件
        val destFile = File(parentPath, session.title.replace("/", "_")+ext)
        if (!destFile.parentFile.exists()) {
            destFile.parentFile.mkdirs()
        }
        if (destFile.exists()) {
            destFile.delete()
        }
        destFile.createNewFile()

        // 源文件存在时直接复制
        if (notExistsFileBestFile.exists()){
            copyFile(notExistsFileBestFile,destFile)
            return destFile
        }
        // 否则按任务拼接各分段文件
        val mtmpSet= HashSet<Int>()
        var downloadFileList:MutableList<File> = ArrayList()

        fileTaskList.forEach{
            if ( !mtmpSet.contains(it.fileId)){
                mtmpSet.add(it.fileId)
                val fileAudio = TranslatePenFiles.getSessionFile(App.getInstance()!!.userId,session.remoteId,it.fileId)
                downloadFileList.add(fileAudio)
            }
        }

        // A segment that fails to append is logged and skipped, so the returned file may hold only
        // some segments or be empty.
        downloadFileList.forEach { f ->
            try {
                appendAudioFile(destFile,f, "")
            }catch (e:Exception){
                this.logVerbose(e.message?:"")
            }

        }
        return destFile
    }
}
