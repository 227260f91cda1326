package com.evrovan.teemo.translatepen.business.shorthand.view

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.text.TextUtils
import android.view.animation.Animation
import android.widget.TextView
import com.google.gson.Gson
import com.tbruyelle.rxpermissions2.RxPermissions
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.bean.Paragraph
import com.evrovan.teemo.translatepen.bean.PoiJson
import com.evrovan.teemo.translatepen.business.BaseActivity
import com.evrovan.teemo.translatepen.business.home.view.DeleteDialogFragment
import com.evrovan.teemo.translatepen.business.pay.Language
import com.evrovan.teemo.translatepen.business.shorthand.adapter.ShorthandAdapter
import com.evrovan.teemo.translatepen.business.shorthand.viewmodel.ShorthandViewModel
import com.evrovan.teemo.translatepen.common.view.CommonDialog
import com.evrovan.teemo.translatepen.manager.UserManager
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.teemo.translatepen.room.Record
import com.evrovan.teemo.translatepen.room.Sentence
import com.evrovan.teemo.translatepen.room.Session
import com.evrovan.teemo.translatepen.room.SessionType
import com.evrovan.teemo.translatepen.util.ThreadUtil

class ShorthandActivity : BaseActivity(), DeleteDialogFragment.SessionDeleteListener {

    companion object {
        fun createIntent(context: Context, session: Session, percent: Int = 0): Intent {
            val intent = Intent(context, ShorthandActivity::class.java)
            // The cast selects the Parcelable overload of putExtra.
            intent.putExtra("SESSION", session as Parcelable)
            intent.putExtra("PERCENT", percent)
            // This entry point always opens the DETAIL type.
            intent.putExtra("ShorthandType", ShorthandType.DETAIL.name)
            return intent
        }
    }

    lateinit var viewModel: ShorthandViewModel

    lateinit var shorthandType:ShorthandType

    private var timestamp = 0L

    /**
     * 传过来的会话数据
     */
    private lateinit var session: Session

    /**
     * 录制展示数据
     */
    private var record: Record? = null

    private lateinit var adapter: ShorthandAdapter

    /**
     * 是否正在继续录制中
     */
    private var continuing: Boolean = false

    private var charCount: Int = 0

    private var lastSyncTime = 0L

    private var animation: Animation? = null

    private val paragraphs: ArrayList<Paragraph> = ArrayList()

    private fun buildParagraphs(sentences: List<Sentence>?): ArrayList<Paragraph> {
        val list = ArrayList<Paragraph>()
        // A null list returns before charCount is reset, so the previous count stays.
        sentences ?: return list

        charCount = 0

        // For this device id every sentence becomes its own paragraph, with no merging.
        if (session.deviceId == "0000") {
            sentences.forEach { sentence ->
                charCount += sentence.content.length
                val temp = Paragraph(sentence.startAt.toInt(), sentence.endAt.toInt())
                temp.sentences.add(sentence)
                temp.content += sentence.content
                temp.size = temp.content.length
                list.add(temp)
            }
        } else {
            // Placeholder paragraph with a negative start; the check after the loop uses that
            // negative start to skip adding it when nothing real was built.
            var temp = Paragraph(-100, -100)
            var lastSentencePlaceId = 0
            var lastSentenceTag = -1
            // Sentences are grouped by speaker tag only when a record exists and its
            // currentSpeaker is not 1; otherwise they are grouped by time gap and file.
            val buildByTag = record != null && record!!.currentSpeaker != 1

            sentences.forEach { sentence ->
                charCount += sentence.content.length
                if (session.type == SessionType.Shorthand) {
                    val tempOverSize = temp.size + sentence.content.length > 150
                    // By tag, a sentence joins the current paragraph when its tag matches the
                    // previous one and the joined length stays at most 150. Otherwise it joins
                    // when it starts within 2000 of the paragraph's end, has the same fileId and
                    // keeps the length at most 150. For example, a paragraph of 140 chars plus a
                    // 12-char sentence gives 152, so a new paragraph starts.
                    if ((buildByTag && lastSentenceTag != -1 && lastSentenceTag == sentence.tag && temp.size + sentence.content.length <= 150) || (!buildByTag && sentence.startAt - temp.endAt <= 2000 && sentence.fileId == lastSentencePlaceId && !tempOverSize)) {
                        temp.sentences.add(sentence)
                        temp.content += sentence.content
                        temp.size = temp.content.length
                        temp.endAt = sentence.endAt.toInt()
                    } else {
                        lastSentencePlaceId = sentence.fileId
                        lastSentenceTag = sentence.tag
                        temp = Paragraph(sentence.startAt.toInt(), sentence.endAt.toInt())
                        if (buildByTag) {
                            temp.tag = sentence.tag
                            // speakerNames is a comma-separated list, and tag is a 1-based index
                            // into it.
                            val speakerNames = record?.speakerNames?.split(",")
                            if (sentence.tag > 0 && speakerNames != null && !speakerNames.isEmpty()) {
                                try {
                                    temp.speakerName = speakerNames[sentence.tag - 1]
                                } catch (e: Exception) {
                                    // A tag with no matching name is reset to 0 on the sentence
                                    // itself.
                                    sentence.tag = 0
                                }
                            }
                        }

                        temp.sentences.add(sentence)
                        temp.content += sentence.content
                        temp.size = temp.content.length
                        list.add(temp)
                    }
                } else if (session.type == SessionType.Simultaneous) {
                    lastSentencePlaceId = sentence.fileId
                    temp = Paragraph(sentence.startAt.toInt(), sentence.endAt.toInt())
                    temp.sentences.add(sentence)
                    temp.content += sentence.content
                    temp.contentForeign += sentence.contentForeign
                    list.add(temp)
                }

            }
            // Adds the last paragraph if it holds real data and the loop has not already added it.
            if (temp.startAt >= 0 && !list.contains(temp))
                list.add(temp)
        }

        return list
    }

    // Request codes for the sentence editor and the two POI search entries
    private val requestEditSentence = 1001
    private val requestGoToPoiSearch = 1002
    private val requestMoreToPoiSearch = 1003
    private var currentAddress: String = ""
    private var defaultPoiName: String = ""
    private var isDeletable: Boolean = false

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        logDebug("requestCode=$requestCode, resultCode=$resultCode")
        when (requestCode) {
            requestEditSentence -> {
                // A missing result is reported as an error on this session's remoteId.
                if (data == null) {
                    viewModel.errorSessionLive.postValue(session.remoteId)
                } else {
                    val position = data.getIntExtra("position", -1)
                    val content = data.getSerializableExtra("sentence")
                    // If the extra is absent, the default of true treats the edit as cancelled.
                    val cancel = data.getBooleanExtra("cancel", true)
                    val isMarked = data.getBooleanExtra("isMarked", false)
                    lastSyncTime = data.getLongExtra("updateTime", 0)
                    val speakerName = data.getStringExtra("name")
                    logDebug("position = "+position+", cancel="+cancel + ", content=" + content)
                    val percentTemp = UserManager.getInstance().frontSize

                    if (!cancel) {
                        if (position >= 0) {
                            // A null sentence means the edited paragraph was deleted.
                            if (content == null) {
                                paragraphs.removeAt(position)
                                adapter.updateItems(paragraphs, isMarked)
                                // Adapter positions are one greater than paragraph indexes.
                                adapter.notifyItemRemoved(position + 1)
                            } else {
                                content as Sentence
                                val sentences = ArrayList<Sentence>()
                                sentences.add(content)
                                // The replacement paragraph holds only the edited sentence. Its
                                // right spacing comes from the user's current font size.
                                paragraphs[position] = Paragraph(content.startAt.toInt(), content.endAt.toInt(), content.content, "", sentences, timeOffset = -1, splitPointX = -1, splitAverageTop = -1, false, size = content.content.length, 0, sentenceRightSpace = percentTemp, isMark = isMarked, tag = content.tag, speakerName = speakerName)
                                adapter.updateItems(paragraphs, isMarked)
                                adapter.notifyItemChanged(position + 1)
                            }
                        } else {
                            // A missing position (default -1) is reported as a session error.
                            viewModel.errorSessionLive.postValue(session.remoteId)
                        }
                    }
                }
            }
            requestGoToPoiSearch -> {
                if (data != null) {
                    val searchName = data.getStringExtra("POI_SEARCH")
                    val longitude = data.getDoubleExtra("POI_LONGITUDE", 0.0)
                    val latitude = data.getDoubleExtra("POI_LATITUDE", 0.0)
                    val address = data.getStringExtra("POI_ADDRESS")?:""
                    var poi: PoiJson? = PoiJson(searchName, longitude, latitude, address)
                    when {
                        // An empty name falls back to defaultPoiName, and the literal "NULL"
                        // clears the location. A POI left with no name is also dropped below.
                        searchName.isEmpty() -> poi?.name = defaultPoiName
                        searchName == "NULL" -> poi = null
                    }
                    if (poi?.name.isNullOrEmpty()) {
                        poi = null
                    }
                    logDebug("GO_TO_POISEARCH " + searchName + " - " + longitude + " - " + latitude)
                    showEditTitleDialog(currentAddress, isDeletable, poi)
                }
            }
            requestMoreToPoiSearch -> {
                if (data != null) {
                    val searchName = data.getStringExtra("POI_SEARCH")
                    val longitude = data.getDoubleExtra("POI_LONGITUDE", 0.0)
                    val latitude = data.getDoubleExtra("POI_LATITUDE", 0.0)
                    val address = data.getStringExtra("POI_ADDRESS")?:""
                    var poi: PoiJson? = PoiJson(searchName, longitude, latitude, address)
                    val originPoi: PoiJson? = Gson().fromJson(session.address, PoiJson::class.java)
                    when {
                        searchName.isNullOrEmpty() -> poi?.name = originPoi?.name ?: ""
                        searchName == "NULL" -> poi = null
                    }
                    if (poi?.name.isNullOrEmpty()) {
                        poi = null
                    }
                    // The save runs only for a non-empty name that differs from the stored one. It
                    // runs off the main thread, and the adapter is refreshed on the UI thread with
                    // the returned address.
                    if (!TextUtils.isEmpty(searchName)) {
                        if (originPoi?.name != searchName) {
                            logDebug("update address ${originPoi?.name} - $searchName")
                            ThreadUtil.runInBackground { viewModel.saveLocation(session, poi, callback = {
                                session.address = it
                                runOnUiThread { adapter.session = session }
                            }) }
                        }
                    }
                    logDebug("MORE_TO_POISEARCH " + searchName + " - " + longitude + " - " + latitude)
                }
            }
            3876 -> {
                // The chosen language is stored for the user, shown in the label and applied to
                // the view model.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    val language = data.getParcelableExtra<Language>("result_key_language")
                    UserManager.getInstance().languageCode = language.code
                    findViewById<TextView>(R.id.tv_shorthand_language).text = language.shortShortName
                    viewModel.changeLanguage(language.code)
                    val map = HashMap<String, String>()
                    map["language"] = "en-US"
                    PingbackManager.getInstance(this).pingPageWithParams(Page.tr_record_shorthand, Tag.M_DJYYQHAN, map)
                }
            }
        }

        // Every result is also passed to the share handler, whatever the request code.
        App.getInstance()?.onShareActivityResult(requestCode, resultCode, data, ShareResultCallback(this))

    }

    private fun requestBlePermissions() {
        RxPermissions(this)
                .request(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe { result ->
                    logDebug("request result = $result")
                    // A refusal is only logged, and the screen keeps running without these
                    // permissions.
                    if (!result) {
                        logDebug("ble转传功能需要定位权限,否则可能扫描不到设备")
                    }
                }
    }

    /**
     * The confirm path clears the share title, url and content. With finishOnDelete it pings,
     * starts a background sync and closes the screen; otherwise it only dismisses the loading
     * dialog.
     */
    private fun showDeleteDialog(recordId: String, finishOnDelete: Boolean, poi: PoiJson?, recordTitle: String) {
        val confirmListener = object : CommonDialog.ButtonClickListener {
            override fun onClick(dialog: CommonDialog, text: String) {
                dialog.dismiss()
                setShareTitle("")
                setShareUrl("")
                setShareContent("")
                if (finishOnDelete) {
                    PingbackManager.getInstance(this@ShorthandActivity).pingPage(Page.tr_record_shorthand,
                            Tag.M_DJSSZXSC)
                    ThreadUtil.runInBackground { viewModel.requestSync(true) }
                    finish()
                } else {
                    loadingDialog.dismiss()
                }
            }
        }

        // Cancelling hands the record id, title and poi to DeleteCancelListener.
        val cancelListener = DeleteCancelListener(this, recordId, recordTitle, finishOnDelete, poi)

        val deleteDialog = CommonDialog.Builder(this)
                .setTitle(getString(R.string.del_record_title))
                .setEditable("", false)
                .setPositiveButton(getString(R.string.del), confirmListener)
                .setNegativeButton(getString(R.string.cancel), cancelListener)
                .create()
        deleteDialog.show()
    }
}
