package com.evrovan.teemo.translatepen.business.shorthand.view

import android.graphics.Point
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.afollestad.materialdialogs.MaterialDialog
import com.evrovan.teemo.log.util.WrapLinearLayoutManager
import com.evrovan.teemo.log.util.dip2px
import com.evrovan.teemo.log.util.enlargeTouchArea
import com.evrovan.teemo.log.util.getLoadingDialog
import com.evrovan.teemo.log.util.hide
import com.evrovan.teemo.log.util.show
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.bean.PoiJson
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.business.pay.Language
import com.evrovan.teemo.translatepen.business.pay.LanguageManager
import com.evrovan.teemo.translatepen.business.shorthand.adapter.LongRecordingAdapter
import com.evrovan.teemo.translatepen.business.shorthand.viewmodel.LongRecordingViewModel
import com.evrovan.teemo.translatepen.manager.RecordingManager
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.util.TimeUtils
import com.evrovan.teemo.translatepen.util.ToastUtil
import com.evrovan.waveview.SimpleWaveform

class LongRecordingActivity: BaseActivity() {


    lateinit var viewModel: LongRecordingViewModel
    private lateinit var session: Session
    private lateinit var loadingDialog: MaterialDialog

    private lateinit var adapter: LongRecordingAdapter
    private var duration2 = 0
    private var isDialogShowing = false
    private var markPoints = mutableListOf<Int>()
    private var autoScroll = true
    private val poiRequestCode: Int
    private var isMusicMode = false


    private fun setupTitle(){
        tv_record_name.addOnLayoutChangeListener(object :View.OnLayoutChangeListener{
            override fun onLayoutChange(p0: View?, p1: Int, p2: Int, p3: Int, p4: Int, p5: Int, p6: Int, p7: Int, p8: Int) {

                // Removing the listener first makes the placement run only once, after the first
                // layout. Moving the icon and changing margins below would otherwise trigger it
                // again.
                tv_record_name.removeOnLayoutChangeListener(this)
                val lastPoint = locateTextPoint(tv_record_name, tv_record_name.text.length-1)
                // When no point is found, the icon and the date margin keep their current layout.
                if (lastPoint != null){
                    // Put the edit icon after the title's last character, or below the title when it would reach the screen edge
                    val windowSize = Point()
                    windowManager.defaultDisplay.getSize(windowSize)
                    iv_edit_title.x = (lastPoint.x + (tv_record_name.layoutParams as ViewGroup.MarginLayoutParams).marginStart.toFloat()) + dip2px(24f)
                    // If the icon would land within 16dp of the right screen edge, it moves to the
                    // title's left edge on the next line. The date's top margin grows from 10dp to
                    // 28dp to make room for it.
                    if (iv_edit_title.x > windowSize.x - dip2px(16f)){
                        iv_edit_title.x = tv_record_name.left.toFloat()
                        iv_edit_title.y = (lastPoint.y.toFloat() + (tv_record_name.layoutParams as ViewGroup.MarginLayoutParams).topMargin) + dip2px(4f) + tv_record_name.lineHeight
                        val record_date_layoutParams = tv_record_date.layoutParams as ViewGroup.MarginLayoutParams
                        record_date_layoutParams.topMargin = dip2px(28f)
                    }else{
                        // Multi-line titles get a 1.5dp vertical offset instead of 4dp.
                        iv_edit_title.y = lastPoint.y.toFloat() + (tv_record_name.layoutParams as ViewGroup.MarginLayoutParams).topMargin.toFloat() + (if (tv_record_name.lineCount > 1) dip2px(1.5f) else dip2px(4f))
                        val record_date_layoutParams = tv_record_date.layoutParams as ViewGroup.MarginLayoutParams
                        record_date_layoutParams.topMargin = dip2px(10f)
                    }
                }
            }
        })
        tv_record_name.text = session.title

        if (session.remoteId != 0) {
            // remoteId is taken as seconds. Multiplying by 1000L does the math in Long, so a value
            // like 1,600,000,000 does not overflow Int. A remoteId of 0 leaves the date text
            // unset.
            tv_record_date.text = TimeUtils.formatRelativeTime(session.remoteId * 1000L).toString()
        }
    }

    private var duration = 0L

    /**
     * Returns true when the previous accepted click was 0–500ms ago. A true result does not update
     * the stored time, so with clicks at t, t+300 and t+600, the second is a double click and the
     * third is not. The first call compares against 0 and always returns false.
     */
    private fun isDoubleClick(): Boolean {
        val currentTime = System.currentTimeMillis()
        val timeInterval = currentTime - duration
        if (0 < timeInterval && timeInterval < 500) {
            return true
        }
        duration = currentTime
        return false

    }

    private fun resolveLanguage(): Language {
        val mCode = UserManager.getInstance().languageCode
        // Unknown language codes fall back to the default language.
        return LanguageManager.getLanguage(mCode) ?: LanguageManager.defaultLanguage
    }

    private fun initViews() {
        loadingDialog = getLoadingDialog(this, getString(R.string.loading))
        loadingDialog.setCancelable(false)
        cl_top.show()
        cl_top_detail.hide()
        rv_subtitle.show()
        shorthand_bottom_record.show()
        val language = resolveLanguage()
        if (session.recordType == RecordType.Music){
            cl_recording_status.visibility = View.GONE
        }else {
            tv_shorthand_language.text = language.name
        }
        cl_detail_bottom.hide()
        (fl_paragraph_wrapper.layoutParams as ConstraintLayout.LayoutParams).bottomToTop = R.id.shorthand_bottom_record

        iv_header_left.setImageResource(R.drawable.selector_arrow_left_light)

        iv_header_left.setOnClickListener {
            onBackPressed()
        }

        tv_record_name.text = session.title
        // duration2 holds seconds; formatTime is given milliseconds.
        header_tv_title.text = formatTime(duration2 * 1000L)
        updateWaveform(duration2)
        setupPlayButtonAnimation()
        adapter = LongRecordingAdapter(this, session, layoutInflater)
        adapter.setLanguage(language)
        setupClickListeners()
        rv_subtitle.layoutManager = WrapLinearLayoutManager(this)
        rv_subtitle.adapter = adapter

        if (session.recordType == RecordType.Music) {
            rv_subtitle.overScrollMode = View.OVER_SCROLL_NEVER
        }

        iv_edit_title.enlargeTouchArea(20f)
        iv_edit_title.setOnClickListener {
            //长语音编辑上次位置
            val poiJson = com.google.gson.Gson().fromJson(session.address,PoiJson::class.java)
            onPoiSelected(session.title,poiJson)
        }

        rv_subtitle.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Each time scrolling goes idle, the save timer restarts at one second.
                    // Dragging cancels any pending save and marks the state dirty.
                    getHandler().removeMessages(getSaveMessageWhat())
                    getHandler().sendEmptyMessageDelayed(getSaveMessageWhat(), 1000)
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    getHandler().removeMessages(getSaveMessageWhat())
                    setDirty(true)
                }
                super.onScrollStateChanged(recyclerView, newState)
            }
        })

        //点击设置字体
        iv_bottom_font.setOnClickListener {
            PingbackManager.getInstance(this).pingPage(Page.tr_record_shorthand, Tag.M_DJXGZH)

            getRecordingDialog().show()
        }

        iv_bottom_speaker.setOnClickListener { }
        iv_bottom_smooth.setOnClickListener{
            // Smoothing is refused only for en-US sessions.
            if (session.language == "en-US") {
                ToastUtil.show(this, getString(R.string.smooth_not_support_eng))
            } else {
                getErrorDialog().show()
            }
        }

        // A null handler leaves the denoise views as they are.
        RecordingManager.handler?.let {
            if (it.isRecognizing) {
                iv_rec_wave_denoise.show()
                // The countdown starts only while recognition is running and no duration has
                // accumulated yet.
                if (duration2 == 0){
                    viewModel.startCountDown()
                }
            }else{
                cl_rec_denoise_tip.hide()
                iv_rec_wave_denoise.hide()
            }
        }

        disableClipChildren(audio_wave)
    }

    /**
     * Walks up through every ancestor until the parent is no longer a View, so the waveform can
     * draw outside its own bounds.
     */
    private fun disableClipChildren(view : View){
        if (view.parent == null) return
        if (view is ViewGroup) {
            view.clipChildren = false
        }
        if (view.parent is View){
            disableClipChildren(view.parent as View)
        }
    }



}
