/*
 * Handles paragraph-list actions for ShorthandActivity, reading and driving the activity's
 * viewModel, session and views directly, with no state of its own. Marking a paragraph or changing
 * a selection pauses playback, cuts that paragraph's slice out of the drawn waveform and opens
 * ShorthandEditActivity for a result. A text selection fetches the audio for that span and passes
 * it to the share screen. A retry asks the view model about the sync limit and sends each outcome
 * to a private callback, and picking an item seeks playback.
 */
package com.evrovan.teemo.translatepen.business.shorthand.view

import com.evrovan.teemo.translatepen.App
import com.evrovan.teemo.log.util.logDebug
import com.evrovan.teemo.selectabletextview.SelectionInfo
import com.evrovan.teemo.translatepen.Op
import com.evrovan.teemo.translatepen.Page
import com.evrovan.teemo.translatepen.R
import com.evrovan.teemo.translatepen.Tag
import com.evrovan.teemo.translatepen.analytics.APIManager
import com.evrovan.teemo.translatepen.bean.Paragraph
import com.evrovan.teemo.translatepen.bean.PoiJson
import com.evrovan.teemo.translatepen.business.shorthand.adapter.ParagraphActionListener
import com.evrovan.teemo.translatepen.pingback.PingbackManager
import com.evrovan.waveview.DragWaveform
import com.evrovan.teemo.translatepen.common.view.CommonDialog
import java.io.File

class ShorthandItemListener(val activity: ShorthandActivity) : ParagraphActionListener {


        override fun onParagraphMarked(paragraph: Paragraph) {
            PingbackManager.getInstance(activity).ping(Page.tr_record_shorthand.name, Tag.record_detail_page_edit_paragraph.name);
            APIManager.getInstance().sendPingback(Page.tr_edit_shorthand.name, Tag.click_content_edit.name, Op.click.name)
            // Playback is paused before switching screens so the audio does not keep running
            // behind the editor.
            activity.viewModel.pause()
            var wave = ArrayList<Int>()
            val waveView = activity.findViewById<DragWaveform>(R.id.audio_wave_detail)
            val dataList = waveView.dataList
            // Keep only the waveform samples inside the paragraph's time range
            for (i in dataList.indices) {
                // Each index stands for 500 units of startAt/endAt, and i is kept when startAt/500
                // <= i < (endAt+1)/500. For example, startAt 1000 and endAt 2499 give 2000 <=
                // i*1000 < 5000, so indices 2, 3 and 4 are kept.
                if (i * 1000 >= paragraph.startAt * 2 && i * 1000 < (paragraph.endAt + 1) * 2) {
                    wave.add(dataList[i])
                }
            }

            // indexOf gives the paragraph's position in the activity's list, or -1 if it is not
            // there; the edit result returns to the activity under requestEditSentence.
            val intent = ShorthandEditActivity.createIntent(activity, paragraph, wave, activity.paragraphs.indexOf(paragraph))
            activity.startActivityForResult(intent, activity.requestEditSentence)
            // Passing zero for both resources turns off the enter and exit animations.
            activity.overridePendingTransition(0, 0)
        }

        override fun onRetry() {
            PingbackManager.getInstance(activity).pingPage(Page.tr_record_shorthand, Tag.M_DJBCYKJ)
            // The success callback receives whether storage is enough, and the failure callback
            // receives an error message.
            activity.viewModel.checkSyncLimit(this::retrySuccessCallback, this::retryFailureCallback)
        }

        override fun onSearchSubmitted(text: String) {
            PingbackManager.getInstance(activity).ping(Page.tr_record_shorthand.name, Tag.record_detail_page_edit_title.name);
            APIManager.getInstance().sendPingback(Page.tr_edit_shorthand.name, Tag.click_title_edit.name, Op.click.name)
            // The session address is parsed as JSON; Gson yields null for a null address, so poi
            // may be null.
            val poi = com.google.gson.Gson().fromJson(activity.session.address, PoiJson::class.java)
            activity.showEditTitleDialog(text, false,poi)
        }


        override fun onSelectionMade(info: SelectionInfo, x: Paragraph) {
            logDebug("${info.mStart}, ${info.mEnd}, ${info.mSelectionContent}, $x")
            APIManager.getInstance().sendPingback(Page.tr_edit_shorthand.name, Tag.click_text_share_button.name, Op.click.name)
            // The view model supplies the audio file and span, and the paragraph is added here
            // before sharing.
            activity.viewModel.getSelectionAudio(info, x) { file, start, end -> selectionShareCallback(x, file, start, end) }
        }

        override fun onSelectionCleared() {

        }

        override fun onSelectionChanged(info: SelectionInfo, paragraph: Paragraph) {
            // Same steps as onParagraphMarked, but without the pingbacks.
            activity.viewModel.pause()
            var wave = ArrayList<Int>()
            val waveView = activity.findViewById<DragWaveform>(R.id.audio_wave_detail)
            val dataList = waveView.dataList
            // Keep only the waveform samples inside the paragraph's time range
            for (i in dataList.indices) {
                if (i * 1000 >= paragraph.startAt * 2 && i * 1000 < (paragraph.endAt + 1) * 2) {
                    wave.add(dataList[i])
                }
            }

            val intent = ShorthandEditActivity.createIntent(activity, paragraph, wave, activity.paragraphs.indexOf(paragraph))
            activity.startActivityForResult(intent, activity.requestEditSentence)
            activity.overridePendingTransition(0, 0)
        }

        /** Called only when the cloud storage left is too short for the session: says so in a dialog. */
        private fun retrySuccessCallback(enough: Boolean) {
            // Does nothing when storage is enough; runOnUiThread makes sure the dialog is built on
            // the main thread whatever thread reports the check.
            if (!enough) activity.runOnUiThread {
                CommonDialog.Builder(activity).setTitle(activity.getString(R.string.cloud_limit_title))
                        .setContent(activity.getString(R.string.cloud_limit_desc))
                        .setKnowButton(activity.getString(R.string.know), object : CommonDialog.ButtonClickListener {
                            override fun onClick(dialog: CommonDialog, content: String) = dialog.dismiss()
                        }).create().show()
            }
        }

        /**
         * postValue lets the message be set from a background thread, and observers receive it on
         * the main thread.
         */
        private fun retryFailureCallback(message: String) = activity.viewModel.statusMessageLive.postValue(message)

        /** Opens the share screen for the selected part [start, end) of the paragraph's text with its audio file. */
        private fun selectionShareCallback(paragraph: Paragraph, file: File, start: Int, end: Int) {
            // Nothing starts if App.getInstance() or the intent it builds is null.
            App.getInstance()?.startShareActivity2(activity, activity.session.remoteId.toString(), paragraph, start, end, activity.session.type, file.absolutePath, activity.session.title)?.let { activity.startActivity(it) }
        }

        override fun onItemSelected(index: Int) {
            // prepareSeek runs before seekTo, which receives the tapped item's index.
            activity.viewModel.prepareSeek()
            logDebug("onItemClick seekto $index")
            activity.viewModel.seekTo(index)
        }

    }
