package com.evrovan.teemo.translatepen.business.shorthand.view

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.widget.TextView
import com.google.gson.Gson
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.log.util.writeWaveJson
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.bean.Paragraph
import com.evrovan.teemo.translatepen.bean.PoiJson
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.business.pay.Language
import com.evrovan.teemo.translatepen.business.shorthand.adapter.LongRecordingAdapter
import com.evrovan.teemo.translatepen.business.shorthand.viewmodel.LongRecordingViewModel
import com.evrovan.teemo.translatepen.common.view.CommonDialog
import com.evrovan.teemo.translatepen.hardware.bluetooth.State
import com.evrovan.teemo.translatepen.manager.AbstractRecordingHandler
import com.evrovan.teemo.translatepen.manager.TeemoService
import com.evrovan.teemo.translatepen.manager.TranslatePenFiles
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.translatepen.room.Record
import com.evrovan.teemo.translatepen.room.RecordType
import com.evrovan.teemo.translatepen.room.Sentence
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.util.NetworkUtils
import com.evrovan.teemo.translatepen.util.ThreadUtil
import com.evrovan.teemo.translatepen.util.ToastUtil
import com.evrovan.waveview.SimpleWaveform

class LongRecordingActivity : BaseActivity() {

    private var currentText = ""

    private var currentTitle = ""

    private val poiRequestCode: Int

    private var dialogType = 0

    private var isDialogShowing = false

    private lateinit var session: Session

    private lateinit var adapter: LongRecordingAdapter

    private var markPoints: MutableList<Int> = mutableListOf()

    private var duration = 0L

    // 上次渲染波形时的位置
    private var fontSize = 0

    private var scrollOffset: Int = 0

    lateinit var viewModel: LongRecordingViewModel

    private var currentRecord: Record? = null

    private fun checkSession(isFromPoiSearch: Boolean) {
        logDebug(this, "checkSession")
        viewModel.saveCurrentState()
        viewModel.persistSession()

        val audioWaveView = findViewById<SimpleWaveform>(R.id.audio_wave)

        //保存mark point
        val points = audioWaveView.markPoint
        viewModel.saveMarkPoints(points)

        ThreadUtil.runInBackground {
            val wavData = TranslatePenFiles.getRecordFile(App.instance!!.userId, session.remoteId)
            writeWaveJson(wavData, audioWaveView.dataList)

            // An empty session calls syncRecords when there is no network and otherwise just
            // closes.
            if (viewModel.isSessionEmpty()) {
                runOnUiThread {
                    if (!NetworkUtils.isNetworkAvailable()) {
                        syncRecords()
                    } else {
                        finish()
                    }
                }
            } else {
                // Phone-sourced sessions skip the device connection check.
                if (AbstractRecordingHandler.SourceType.Phone != viewModel.sourceType) {
                    // If the device is disconnected, the timer stops and a non-cancelable dialog
                    // closes the screen once acknowledged.
                    if (TeemoService.instance.coreManager.recordStatus.state != State.STATE_CONNECTED) {
                        TeemoService.instance.stopTimer()
                        runOnUiThread {
                            val title = getString(R.string.shorthand_disconnect_tip)
                            val btnTxt = getString(R.string.know)
                            CommonDialog.Builder(this)
                                    .setTitle(title)
                                    .setCancelable(false)
                                    .setKnowButton(btnTxt, object : CommonDialog.ButtonClickListener {
                                        override fun onClick(dialog: CommonDialog, inputText: String) {
                                            dialog.dismiss()
                                            finish()
                                        }
                                    })
                                    .create().show()
                        }

                    } else if (isFromPoiSearch) {
                        runOnUiThread {
                            // session.address holds the location as PoiJson JSON.
                            val json = Gson().fromJson(session.address, PoiJson::class.java)
                            onPoiConfirmed(session.title, true, json)
                        }
                    }
                } else if (isFromPoiSearch) {
                    runOnUiThread {
                        val json = Gson().fromJson(session.address, PoiJson::class.java)
                        onPoiConfirmed(session.title, true, json)
                    }
                }
            }
        }
    }

    private fun formatTime(ms: Long, isShowMs: Boolean = false): String {
        if (isShowMs) {
            // This gives hundredths of a second. For 83450 ms it yields 45, and the result is
            // "01:23.45".
            var milliseconds = ms % 1000 / 10
            val milliPrefix = when {
                // A negative ms gives a negative remainder, which is shown as "00".
                milliseconds < 0 -> "00"
                milliseconds < 10 -> "0$milliseconds"
                else -> "$milliseconds"
            }
            milliseconds = (ms / 1000)
            var seconds = milliseconds % 60
            val second = seconds
            var minutes = milliseconds / 60
            val minute = minutes % 60
            val hour = minutes / 60

            val secondPrefix = if (second < 10) "0$second" else "$second"
            val minutePrefix = if (minute < 10) "0$minute" else "$minute"
            val hourPrefix = if (hour < 10) "0$hour" else "$hour"

            // Once there is an hour, the hundredths are dropped. For 3723450 ms the result is
            // "01:02:03".
            return if (hour == 0L) "$minutePrefix:$secondPrefix.$milliPrefix" else "$hourPrefix:$minutePrefix:$secondPrefix"
        } else {
            // This branch treats the value as seconds, not milliseconds. 65 gives "01:05" and 3725
            // gives "1:02:05".
            var seconds = ms
            seconds %= 60
            val second = seconds
            var minutes = ms / 60
            val minute = minutes % 60
            val hour = minutes / 60

            val secondPrefix = if (second < 10) "0$second" else "$second"
            val minutePrefix = if (minute < 10) "0$minute" else "$minute"

            val hourPrefix = if (hour > 0) "$hour:" else ""
            return "$hourPrefix$minutePrefix:$secondPrefix"
        }
    }

    private fun buildParagraphs(sentences: List<Sentence>?): ArrayList<Paragraph> {
        val paragraphs = ArrayList<Paragraph>()
        if (sentences == null) return paragraphs
        // scrollOffset ends as the total content length of all sentences. A null list returns
        // before this reset and leaves the previous value.
        scrollOffset = 0

        // In this case every sentence becomes its own paragraph and no grouping or speaker names
        // apply.
        val shouldSeparateByDevice = session.deviceId == "0000"

        val targetCount = 150

        if (shouldSeparateByDevice) {
            sentences.forEach {
                scrollOffset += it.content.length
                val paragraph = Paragraph(it.startAt.toInt(), it.endAt.toInt())
                paragraph.sentences.add(it)
                paragraph.content += it.content
                paragraph.size = paragraph.content.length
                paragraphs.add(paragraph)
            }
        } else {
            var currPar = Paragraph(-100, -100)
            // Speaker grouping applies only when a record exists and its currentSpeaker is not 1.
            // A null record falls back to time-based grouping.
            val recordSpeaker = currentRecord?.run { 1 != currentSpeaker } ?: false
            var prevTag = -1
            var prevFileId = 0
            sentences.forEach {
                var startNewSegment = false
                scrollOffset += it.content.length
                if (session.type == SessionType.Shorthand) {
                    // This counts characters, not sentences. With 140 characters in the paragraph,
                    // a 20-character sentence gives 160 > 150 and forces a break.
                    val needBreak = currPar.size + it.content.length > targetCount
                    if (recordSpeaker) {
                        // In speaker mode a sentence continues the paragraph only when its tag
                        // matches the previous tag and stays within the limit. Because prevTag
                        // starts at -1, the first sentence always opens a new paragraph.
                        startNewSegment = !(prevTag == it.tag && !needBreak && (-1 != prevTag))
                    } else {
                        // A sentence joins the current paragraph only if it starts within 2000 of
                        // the paragraph's end, has the same fileId and keeps it within
                        // targetCount. For example, endAt 10000 and startAt 11500 give a gap of
                        // 1500, so it joins.
                        startNewSegment = !((it.startAt - currPar.endAt) <= 2000 && it.fileId == prevFileId && !needBreak)
                    }
                    if (startNewSegment) {
                        prevFileId = it.fileId
                        prevTag = it.tag
                        currPar = Paragraph(it.startAt.toInt(), it.endAt.toInt())
                        if (recordSpeaker) {
                            currPar.tag = it.tag
                            val speakerNames: List<String>? = currentRecord?.speakerNames?.split(",")

                            if (it.tag > 0 && !speakerNames.isNullOrEmpty()) {
                                try {
                                    // Tags are 1-based indexes into the comma-separated
                                    // speakerNames. With "a,b", tag 3 reads index 2 and throws, so
                                    // the tag is reset to 0 and no speakerName is set.
                                    val speaker = speakerNames[it.tag - 1]
                                    currPar.speakerName = speaker
                                } catch (e: Exception) {
                                    it.tag = 0
                                }
                            }
                        }
                        currPar.sentences.add(it)
                        currPar.content += it.content
                        currPar.size = currPar.content.length
                        paragraphs.add(currPar)
                    } else {
                        currPar.sentences.add(it)
                        currPar.content += it.content
                        currPar.size = currPar.content.length
                        currPar.endAt = it.endAt.toInt()
                    }
                } else if (session.type == SessionType.Simultaneous) {
                    prevFileId = it.fileId
                    val paragraph = Paragraph(it.startAt.toInt(), it.endAt.toInt())
                    paragraph.sentences.add(it)
                    paragraph.content += it.content
                    paragraph.contentForeign += it.contentForeign
                    paragraphs.add(paragraph)
                }
            }

            //Add last paragraph
            if (currPar.startAt >= 0 && !paragraphs.contains(currPar)) {
                paragraphs.add(currPar)
            }

        }


        return paragraphs
    }


    private fun updateWaveform(curr: Int?) {
        if (session.recordType == RecordType.Music && curr != null) {
            //相差500以上才重新渲染
            if (curr - fontSize < 500) return
            val markPoints = viewModel.resizeMarkPoints(curr)
            val audioWaveView = findViewById<SimpleWaveform>(R.id.audio_wave)
            audioWaveView.dataList = markPoints
            audioWaveView.currentNum = markPoints.size
            // Only positions at least 500 past the last rendered one redraw. A smaller curr, such
            // as after seeking back, never redraws.
            fontSize = curr
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        logDebug(this, "requestCode=$requestCode, resultCode=$resultCode")
        if (requestCode == poiRequestCode) {
            if (data != null) {
                val poi: String? = data.getStringExtra("POI_SEARCH")
                val longitude = data.getDoubleExtra("POI_LONGITUDE", 0.0)
                val latitude = data.getDoubleExtra("POI_LATITUDE", 0.0)
                val address = data.getStringExtra("POI_ADDRESS") ?: ""

                // A result without POI_SEARCH throws here.
                var json: PoiJson? = PoiJson(poi!!, longitude, latitude, address)

                // An empty poi takes its name from currentText, and "NULL" means no location. Any
                // result left with an empty name is passed on as null.
                if (poi.isEmpty()) json.name = currentText
                else if (poi == "NULL") {
                    json = null
                }

                if (json?.name.isNullOrEmpty()) {
                    json = null
                }
                logDebug(this, "GO_TO_POISEARCH $poi - $longitude - $latitude")
                // dialogType picks which dialog to reopen. An empty currentTitle falls back to the
                // session title.
                when (dialogType) {
                    0 -> showEditTitleDialog(if (currentTitle.isEmpty()) session.title else currentTitle, json)
                    1 -> showRecordStopDialog(if (currentTitle.isEmpty()) session.title else currentTitle, json)
                }
            }
        } else if (3876 == requestCode) {
            if (Activity.RESULT_OK == resultCode && data != null) {
                val language: Language? = data.getParcelableExtra("result_key_language")

                // A RESULT_OK reply must carry a language.
                UserManager.getInstance().languageCode = language!!.code

                findViewById<TextView>(R.id.tv_shorthand_language).text = language.name

                viewModel.setLanguage(language.code)

                adapter.setLanguage(language)

                val params = HashMap<String, String>()
                params["language"] = "en-US"
                PingbackManager.getInstance(this@LongRecordingActivity).pingPageWithParams(Page.tr_record_shorthand, Tag.M_DJYYQHAN, params)
            }
        }
        // Every result, including the ones handled above, is also forwarded to the share handler.
        App.instance?.onShareActivityResult(requestCode, resultCode, data, ShareCallback(this))
    }

    private fun requestPermissions() {
        val rxPermissions = com.tbruyelle.rxpermissions2.RxPermissions(this)
        rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe(io.reactivex.functions.Consumer<Boolean> { granted ->
            logDebug(this, "request result = $granted")
            if (!granted) {
                logDebug(this, "ble转传功能需要定位权限,否则可能扫描不到设备")
            }
        })
    }

    private fun updateSession(input: String, poiJson: PoiJson?) {
        val oldTitle = session.title
        // Renaming runs only when the title actually changes. The title and adapter update
        // immediately, before the background rename reports back.
        if (oldTitle != input) {
            session.title = input
            isDialogShowing = true
            sp.edit().putBoolean("key_title_modified", true).apply()
            ThreadUtil.runInBackground {
                viewModel.renameSession(session, {
                    refresh()
                }, {
                    runOnUiThread {
                        ToastUtil.showLong(this, it)
                    }
                })
            }
            setupTitle()
            adapter.setSession(session)
        }

        // A null poiJson against a non-empty currentText still differs, so the address is updated
        // with null.
        if (poiJson?.name != currentText) {
            ThreadUtil.runInBackground {
                viewModel.updateAddress(session, poiJson) { address ->
                    session.address = address
                    runOnUiThread {
                        adapter.setSession(session)
                    }
                }
            }
        }
    }
}
